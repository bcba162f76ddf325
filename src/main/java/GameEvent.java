/**
 * A guidance event of a battle (game.eventQueue): type 0 script, 1 message, 2 pick a command,
 * 4 highlight a rectangle, 5 wait some turns, 6 wait for the timing prompt. ItemData and
 * LevelData carry each type's details.
 */
public class GameEvent {
	int type;

	GameEvent(int type) {
		this.type = type;
	}
}
