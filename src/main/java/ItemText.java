import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemText {
	static int chanceOf(int a0, GameScreen a1) {return 0;}
	static int costOf(int a0, GameScreen a1) {return 0;}
	static int durationOf(int a0, GameScreen a1) {return 0;}
	static int effectOf(int a0, GameScreen a1) {return 0;}
	static int effectValueOf(int a0, GameScreen a1) {return 0;}
	static String nameOf(int a0, GameScreen a1) {return null;}
	static int powerOf(int a0, GameScreen a1) {return 0;}
	static int scopeOf(int a0, GameScreen a1) {return 0;}
	static String skillDescription(int a0, GameScreen a1) {return null;}
	static String skillName(int a0, GameScreen a1) {return null;}
}
