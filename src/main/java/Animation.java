import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation loaded from a .ani resource, a text table (see ResourceLoader.readTable): the first
 * row names the image, each further row is one sequence whose fields are its frames, each frame
 * "x y width height", the region of the image it shows. frames[sequence][frame] holds those four
 * numbers.
 */
public class Animation {
	int[][][] frames;
	Image image;

	Animation(String path) {
		String[][] rows = ResourceLoader.readTable(GameScreen.canvas, path);
		image = ImageUtil.loadImage(null, rows[0][0]);
		frames = new int[rows.length - 1][][];
		for (int s = 1; s < rows.length; s++) {
			frames[s - 1] = new int[rows[s].length][];
			for (int f = 0; f < rows[s].length; f++) {
				frames[s - 1][f] = ResourceLoader.ints(rows[s][f], " ");
			}
		}
	}

	static int frameCount(Animation animation, int sequence) {
		return animation.frames[sequence].length;
	}

	static int getFrameCount(Animation animation, int sequence) {
		return frameCount(animation, sequence);
	}

	/** Width and height of a frame; a frame past the end of its sequence is its last one. */
	static int[] frameSize(Animation animation, int sequence, int frame) {
		int[] region = frameOf(animation, sequence, frame);
		return new int[] { region[2], region[3] };
	}

	static int[] frameOf(Animation animation, int sequence, int frame) {
		int[][] list = animation.frames[sequence];
		return list[frame < 0 ? 0 : frame >= list.length ? list.length - 1 : frame];
	}

	/** Draws a frame with its bottom centre at (x, y), mirrored if asked. */
	static void draw(Animation animation, Graphics g, int x, int y, int sequence, int frame, boolean mirror) {
		int[] region = frameOf(animation, sequence, frame);
		ImageUtil.drawRegion(g, animation.image, region[0], region[1], region[2], region[3], mirror ? 2 : 0,
				x - region[2] / 2, y - region[3], 0);
	}

	static void drawAnimation(Animation animation, Graphics g, int x, int y, int sequence, int frame, boolean mirror) {
		draw(animation, g, x, y, sequence, frame, mirror);
	}

	static void release(Animation animation) {
		animation.image = null;
	}
}
