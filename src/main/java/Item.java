import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * An item in the bag or worn by a unit: id is its line in the item data, kind what it does.
 * The entries of types are the item types: kind there is how the type is worn (0 carried,
 * 1 weapon, 2 in a slot), droppable whether the character panel may drop it.
 */
public class Item {
	int id;
	int kind;
	static Item[] types;
	boolean droppable;

	// item data by id and type names by type index, loaded by ResourceLoader.loadItems
	static String[] names;
	static String[] descriptions;
	static int[] kinds;
	static int[] typeOf;
	static String[] icons;
	static int[] frames;
	static int[][] colors;
	static int[] values;
	static String[] typeNames;
	/** Icon images by path, loaded as they are drawn. */
	static Hashtable iconCache = new Hashtable();

	/** A new item of that id. */
	static Item create(int id) {
		Item item = new Item();
		item.id = id;
		item.kind = kinds[id];
		return item;
	}

	/** Kind 0 restores hp, 1 mp, 8 revives a fallen unit with that much hp; other kinds do nothing when used. */
	static void applyTo(Item item, GameScreen game, Hero hero) {
		int value = effectValue(item, game, hero);
		switch (item.kind) {
		case 0:
			hero.hp += value;
			break;
		case 1:
			hero.mp += value;
			break;
		case 8:
			hero.alive = true;
			hero.fallen = false;
			hero.hp = value;
			break;
		}
	}

	static void clearCache() {
		iconCache.clear();
	}

	static String descriptionOf(Item item, int id, GameScreen game) {
		return descriptions[id];
	}

	/** The item's value; for restoring kinds only what the hero can take (hp or mp up to max). */
	static int effectValue(Item item, GameScreen game, Hero hero) {
		int value = values[item.id];
		switch (item.kind) {
		case 0:
			return Math.min(value, hero.maxHp - hero.hp);
		case 1:
			return Math.min(value, hero.maxMp - hero.mp);
		case 8:
			return Math.min(value, hero.maxHp);
		}
		return value;
	}

	/** The frame of the item's 16x16 icon in its icon image. */
	static int iconFrame(int id, GameScreen game) {
		return frames[id];
	}

	static Image iconImage(int id, GameScreen game) {
		Image image = (Image) iconCache.get(icons[id]);
		if (image == null) {
			image = ImageUtil.loadImage(null, icons[id]);
			iconCache.put(icons[id], image);
		}
		return image;
	}

	static boolean isWeapon(int id, GameScreen game) {
		return types[typeOf[id]].kind == 1;
	}

	/** The name's colour as {r, g, b}. */
	static int[] nameColor(int id, GameScreen game) {
		return colors[id];
	}

	static String nameOf(Item item, int id, GameScreen game) {
		return names[id];
	}

	/** The name of a slot type (an item type worn in a slot). */
	static String slotName(int type) {
		return typeNames[type];
	}

	static int typeIndex(int id, GameScreen game) {
		return typeOf[id];
	}
}
