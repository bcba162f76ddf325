import org.microemu.app.Headless;

/**
 * Starts the game's MIDlet once per test run in MicroEmulator's headless host (record stores in
 * memory), stops the canvas's own frame loop and lets a test drive frames and keys itself.
 */
public class GameHarness {
	static GameCanvas canvas;

	/** The running game's canvas, started on first use and held still after that. */
	static synchronized GameCanvas start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] { "--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet" });
			for (int i = 0; i < 200 && GameScreen.canvas == null; i++) {
				Thread.sleep(50);
			}
			canvas = GameScreen.canvas;
			canvas.running = false;
			Thread.sleep(200);
		}
		return canvas;
	}

	/** Runs n frames, each painted into an off-screen image. */
	static void frames(int n) {
		javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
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
}
