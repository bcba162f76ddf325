/**
 * Game event holding a label, option strings, an int array, a weight and an owning ActiveTask, all
 * set by its one constructor.
 */
public class LevelData extends GameEvent {
	String label = "";
	String[] options = null;
	int[] values;
	int weight;
	ActiveTask owner;

	LevelData(int type, String label, String[] options, ActiveTask owner,
			int[] values, int weight) {
		super(type);
		this.label = label;
		this.options = options;
		this.owner = owner;
		this.values = values;
		this.weight = weight;
	}
}
