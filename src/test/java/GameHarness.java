import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once per test class (each class runs in a JVM of its own) in
 * MicroEmulator's headless host, record stores in memory, stops the canvas's own frame loop and
 * lets a test drive frames and keys itself.
 */
public class GameHarness {
	static GameCanvas canvas;
	static Image image;

	/** The running game's canvas, started on first use and held still after that. */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet" });
			for (int i = 0; i < 200 && GameScreen.canvas == null; i++) {
				Thread.sleep(50);
			}
			canvas = GameScreen.canvas;
			canvas.running = false;
			Thread.sleep(300);
			image = Image.createImage(canvas.getWidth(), canvas.getHeight());
		}
		return canvas;
	}

	/** Runs n frames, each painted into an off-screen image. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.step();
			canvas.paint(image.getGraphics());
		}
	}

	/** A press and a release of key, each handled in a frame of its own. */
	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** From the start to the main menu (screen 21) ready for keys, music off. */
	static MenuScreen toMainMenu() throws Exception {
		start();
		frames(3);
		key(-5);
		frames(2);
		key(-5);
		for (int i = 0; i < 400 && !(canvas.screen instanceof MenuScreen); i++) {
			frames(1);
		}
		key(-7);
		MenuScreen menu = (MenuScreen) canvas.screen;
		for (int i = 0; i < 400 && menu.subState != 5; i++) {
			frames(1);
		}
		key(-5);
		for (int i = 0; i < 400 && menu.subState != 4; i++) {
			frames(1);
		}
		return menu;
	}
}
