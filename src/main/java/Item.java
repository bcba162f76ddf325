import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Item {
	int id;
	int kind;
	static Item[] types;
	boolean droppable;
	static void applyTo(Item a0, GameScreen a1, Hero a2) {}
	static void clearCache() {}
	static String descriptionOf(Item a0, int a1, GameScreen a2) {return null;}
	static int effectValue(Item a0, GameScreen a1, Hero a2) {return 0;}
	static int iconFrame(int a0, GameScreen a1) {return 0;}
	static Image iconImage(int a0, GameScreen a1) {return null;}
	static boolean isWeapon(int a0, GameScreen a1) {return false;}
	static int[] nameColor(int a0, GameScreen a1) {return null;}
	static String nameOf(Item a0, int a1, GameScreen a2) {return null;}
	static String slotName(int a0) {return null;}
	static int typeIndex(int a0, GameScreen a1) {return 0;}
}
