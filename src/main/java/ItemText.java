/**
 * The skills' data by skill id (ResourceLoader.loadData): name, description, power, mp cost,
 * scope (0 one enemy, 1 all enemies, 2 one ally, 3 all allies), effect, effect value, duration
 * in turns and chance in percent.
 */
public class ItemText {
	static String[] names;
	static String[] descriptions;
	/** Per id: power, cost, scope, effect, effect value, duration, chance. */
	static int[][] numbers;

	static int chanceOf(int id, GameScreen game) {
		return numbers[id][6];
	}

	static int costOf(int id, GameScreen game) {
		return numbers[id][1];
	}

	static int durationOf(int id, GameScreen game) {
		return numbers[id][5];
	}

	static int effectOf(int id, GameScreen game) {
		return numbers[id][3];
	}

	static int effectValueOf(int id, GameScreen game) {
		return numbers[id][4];
	}

	static String nameOf(int id, GameScreen game) {
		return names[id];
	}

	static int powerOf(int id, GameScreen game) {
		return numbers[id][0];
	}

	static int scopeOf(int id, GameScreen game) {
		return numbers[id][2];
	}

	static String skillDescription(int id, GameScreen game) {
		return descriptions[id];
	}

	static String skillName(int id, GameScreen game) {
		return names[id];
	}
}
