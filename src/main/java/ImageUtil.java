import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing and text helpers shared by the screens. A strip image holds frames of one size laid out
 * left to right, wrapping into rows when the image is wider than one row of frames.
 */
public class ImageUtil {
	/** Keeps an image already loaded, else loads the resource at path. */
	static Image loadImage(Image image, String path) {
		if (image != null) {
			return image;
		}
		try {
			return Image.createImage(path);
		} catch (Exception e) {
			return null;
		}
	}

	/** Draws frame number frame of the width by height frames of image at (x, y). */
	static void drawTile(GameCanvas canvas, Graphics g, Image image, int x, int y, int width, int height, int frame) {
		int columns = image.getWidth() / width;
		if (columns < 1) {
			columns = 1;
		}
		int srcX = frame % columns * width;
		int srcY = frame / columns * height;
		g.drawRegion(image, srcX, srcY, width, height, 0, x, y, Graphics.TOP | Graphics.LEFT);
	}

	static void drawSprite(GameCanvas canvas, Graphics g, Image image, int x, int y, int width, int height, int frame) {
		drawTile(canvas, g, image, x, y, width, height, frame);
	}

	static void drawFrame(GameCanvas canvas, Graphics g, Image image, int x, int y, int width, int height, int frame) {
		drawTile(canvas, g, image, x, y, width, height, frame);
	}

	/** Graphics.drawRegion; anchor 0 is top left. */
	static void drawRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x,
			int y, int anchor) {
		g.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	static void drawTransformed(Graphics g, int transform, Image image, int x, int y, int srcX, int srcY, int width,
			int height, int anchor) {
		drawRegion(g, image, srcX, srcY, width, height, transform, x, y, anchor);
	}

	static void drawText(GameCanvas canvas, Graphics g, String text, int x, int y, int anchor, Font font) {
		g.setFont(font);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	/** Text in colour (r, gr, b) over a one-pixel shadow in colour (sr, sg, sb). */
	static void drawShadowText(Graphics g, String text, int x, int y, int r, int gr, int b, int sr, int sg, int sb,
			Font font, int anchor) {
		int color = g.getColor();
		g.setFont(font);
		g.setColor(sr, sg, sb);
		g.drawString(text, x + 1, y + 1, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		g.setColor(r, gr, b);
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
		g.setColor(color);
	}

	/**
	 * Splits text into lines no wider than width: a CJK character counts charWidth, any other
	 * character half of it; '&' and '\n' end a line, '\r' is dropped.
	 */
	static String[] wrapText(String text, int width, GameCanvas canvas, int charWidth) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int used = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\r') {
				continue;
			}
			if (c == '&' || c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
				used = 0;
				continue;
			}
			int w = c >= 0x2e80 ? charWidth : charWidth / 2;
			if (used + w > width && line.length() > 0) {
				lines.addElement(line.toString());
				line.setLength(0);
				used = 0;
			}
			line.append(c);
			used += w;
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/** A number from 0 to n - 1. */
	static int randomInt(Random random, int n) {
		return n > 0 ? random.nextInt(n) : 0;
	}

	static int randomIndex(Random random, int n) {
		return randomInt(random, n);
	}
}
