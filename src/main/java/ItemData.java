/*
 * Event payload with a field for each kind of data some event needs: every constructor passes the
 * type to GameEvent and fills only its own subset of position, index, caption, list, size arrays,
 * amount and duration, link task or parent Hero. Most constructors set enabled true.
 */
import java.util.Vector;

public class ItemData extends GameEvent {
	int kind = 2;
	String text = "";
	int index;
	ActiveTask link;
	int posX;
	int posY;
	Vector list = null;
	int[] sizes = null;
	int[] extras = null;
	Hero parent = null;
	String caption;
	boolean enabled;
	boolean flag = false;
	int amount;
	int duration;

	ItemData(int type, int index, ActiveTask link) {
		super(type);
		enabled = true;
		this.index = index;
		this.link = link;
	}

	ItemData(int type, int index) {
		super(type);
		enabled = true;
		this.index = index;
	}

	public ItemData(int type, int index, boolean flag) {
		super(type);
		this.index = index;
		enabled = true;
		this.flag = flag;
	}

	ItemData(int type, int index, int x, int y,
			ActiveTask link) {
		super(type);
		enabled = true;
		this.index = index;
		posX = x;
		posY = y;
		this.link = link;
	}

	/**
	 * Three ints mean type and coordinates, leaving index 0; the two-int form sets index instead.
	 */
	ItemData(int type, int x, int y) {
		super(type);
		enabled = true;
		posX = x;
		posY = y;
	}

	ItemData(int type, int x, int y, int amount,
			int duration) {
		super(type);
		enabled = true;
		posX = x;
		posY = y;
		this.amount = amount;
		this.duration = duration;
	}

	ItemData(int type, int index, int x, int y) {
		super(type);
		enabled = true;
		this.index = index;
		posX = x;
		posY = y;
	}

	/**
	 * Leaves enabled at Java's default false, unlike most constructors.
	 */
	public ItemData(int type, String caption) {
		super(type);
		this.caption = caption;
	}

	ItemData(int type, String caption, int index, int x,
			int y) {
		super(type);
		enabled = true;
		this.caption = caption;
		this.index = index;
		posX = x;
		posY = y;
	}

	ItemData(int type, int[] sizes,
			int[] extras, int x, int y) {
		super(type);
		enabled = true;
		this.sizes = sizes;
		this.extras = extras;
		posX = x;
		posY = y;
	}

	ItemData(int type, Hero parent) {
		super(type);
		enabled = true;
		this.parent = parent;
	}

	/**
	 * enabled is taken from the caller here.
	 */
	ItemData(int type, Vector list, int x,
			int y, boolean enabled, boolean flag) {
		super(type);
		this.list = list;
		posX = x;
		posY = y;
		this.enabled = enabled;
		this.flag = flag;
	}

	/**
	 * Leaves enabled false and replaces the defaults kind 2 and empty text.
	 */
	ItemData(int type, int index, int x, int y,
			int kind, String text) {
		super(type);
		this.index = index;
		posX = x;
		posY = y;
		this.kind = kind;
		this.text = text;
	}
}
