import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas. Its own thread ticks the current Screen, hands it the queued key presses and
 * releases, and switches screens on the values the screens set: state and mode after loading,
 * nextScreen (0 new game or first battle, 10 load the chosen slot, 1 back to the menu whose
 * screen is pendingScreen).
 */
public class GameCanvas extends Canvas implements Runnable {
	static Font font;
	static Font normalFont;
	static Font titleFont;
	static String recordPrefix = "";
	MIDlet midlet;
	int progress;
	int state;
	int mode;
	int nextScreen = -1;
	int pendingScreen;
	int drawCount;
	boolean running = true;
	Screen screen;
	GameScreen game;
	Vector keys = new Vector();

	GameCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		GameScreen.canvas = this;
		IntroScreen intro = IntroScreen.getInstance(this);
		intro.loadImages();
		screen = intro;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			step();
			repaint();
			serviceRepaints();
			long rest = 60 - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(rest > 0 ? rest : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	/** One frame: queued keys, the screen's tick, then the switches it asked for. */
	void step() {
		while (!keys.isEmpty()) {
			int[] key = (int[]) keys.elementAt(0);
			keys.removeElementAt(0);
			if (key[1] == 1) {
				screen.keyPressed(key[0]);
			} else {
				screen.keyEvent(key[0]);
			}
		}
		screen.update();
		drawCount++;
		if (state == 1) {
			state = 0;
			screen.releaseInstance();
			MenuScreen menu = MenuScreen.getInstance(this);
			menu.resetState();
			setScreen(menu);
		}
		if (GameScreen.pendingState == 5) {
			GameScreen.pendingState = 0;
			GameScreen.screenId = mode;
		}
		int next = nextScreen;
		nextScreen = -1;
		switch (next) {
		case 0:
			if (GameScreen.screenId == 77) {
				setScreen(game);
				game.nextBattle();
			} else {
				GameScreen.screenId = 15;
				repaint();
				serviceRepaints();
				game = new GameScreen(this);
				game.newGame();
				MenuScreen.getInstance(this).openIntroText(this);
			}
			break;
		case 10:
			game = new GameScreen(this);
			setScreen(game);
			game.loadGame(GameScreen.saveSlot);
			game.nextBattle();
			break;
		case 1:
			game = null;
			mode = pendingScreen;
			MenuScreen menu = MenuScreen.getInstance(this);
			menu.returnToMenu();
			setScreen(menu);
			break;
		}
	}

	void setScreen(Screen next) {
		if (screen != next) {
			screen.onHide();
			screen = next;
			next.onShow();
		}
	}

	protected void paint(Graphics g) {
		screen.paint(g);
		if (GameScreen.screenId == 300) {
			new GameScreen(this).drawLoadingScreen(g);
		}
	}

	protected void keyPressed(int keyCode) {
		keys.addElement(new int[] { keyCode, 1 });
	}

	protected void keyReleased(int keyCode) {
		keys.addElement(new int[] { keyCode, 0 });
	}

	void exitApp() {
		running = false;
		midlet.notifyDestroyed();
	}

	/** The whole text of a UTF-8 resource; a name without a leading '/' is taken from the root. */
	String loadText(String name) {
		try {
			InputStream in = getClass().getResourceAsStream(name);
			byte[] all = new byte[0];
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				byte[] grown = new byte[all.length + n];
				System.arraycopy(all, 0, grown, 0, all.length);
				System.arraycopy(buf, 0, grown, all.length, n);
				all = grown;
			}
			in.close();
			return new String(all, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
