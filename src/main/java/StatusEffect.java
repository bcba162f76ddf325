/**
 * A number floating up from a unit (Hero.numbers): value is the hp change, age the frames it has
 * been shown; dx, dy its drift in 2-pixel steps.
 */
public class StatusEffect {
	int age;
	int dx;
	int dy;
	Hero owner;
	int value;

	/** One step: it rises for 8 steps and drifts away from the middle of the field (side -1 left, 1 right). */
	void update(int side) {
		age++;
		if (age < 8) {
			dy++;
		}
		dx = side * age / 4;
	}
}
