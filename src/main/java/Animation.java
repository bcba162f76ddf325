import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Animation {
	Animation(String path) {
	}
	Object[][] frames;
	static void draw(Animation a0, Graphics a1, int a2, int a3, int a4, int a5, boolean a6) {}
	static void drawAnimation(Animation a0, Graphics a1, int a2, int a3, int a4, int a5, boolean a6) {}
	static int frameCount(Animation a0, int a1) {return 0;}
	static int[] frameSize(Animation a0, int a1, int a2) {return null;}
	static int getFrameCount(Animation a0, int a1) {return 0;}
	static void release(Animation a0) {}
}
