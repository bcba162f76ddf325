import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
	static void drawFrame(GameCanvas a0, Graphics a1, Image a2, int a3, int a4, int a5, int a6, int a7) {}
	static void drawRegion(Graphics a0, Image a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) {}
	static void drawShadowText(Graphics a0, String a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, Font a10, int a11) {}
	static void drawSprite(GameCanvas a0, Graphics a1, Image a2, int a3, int a4, int a5, int a6, int a7) {}
	static void drawText(GameCanvas a0, Graphics a1, String a2, int a3, int a4, int a5, Font a6) {}
	static void drawTile(GameCanvas a0, Graphics a1, Image a2, int a3, int a4, int a5, int a6, int a7) {}
	static void drawTransformed(Graphics a0, int a1, Image a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9) {}
	static Image loadImage(Image a0, String a1) {return null;}
	static int randomIndex(Random a0, int a1) {return 0;}
	static int randomInt(Random a0, int a1) {return 0;}
	static String[] wrapText(String a0, int a1, GameCanvas a2, int a3) {return null;}
}
