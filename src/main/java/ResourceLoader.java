import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Loads the game's resources in the steps that IntroScreen.runLoadingSequence calls one after
 * the other. Its own thread (start) fills the loading bar towards its end while the steps run.
 */
public class ResourceLoader extends Thread {
	GameCanvas owner;

	ResourceLoader(GameCanvas owner) {
		this.owner = owner;
	}

	/** Moves the bar on by one a few times a frame until it reaches the end that IntroScreen waits for. */
	public void run() {
		while (owner.progress < 203) {
			owner.progress++;
			try {
				Thread.sleep(8);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The rows of a data table resource: one record a line, fields separated by '|', blank lines
	 * and lines starting with '#' left out.
	 */
	static String[][] readTable(GameCanvas canvas, String path) {
		String text = canvas.loadText(path);
		Vector rows = new Vector();
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			start = end + 1;
			if (line.length() == 0 || line.charAt(0) == '#') {
				continue;
			}
			Vector fields = new Vector();
			int from = 0;
			int bar;
			while ((bar = line.indexOf('|', from)) >= 0) {
				fields.addElement(line.substring(from, bar).trim());
				from = bar + 1;
			}
			fields.addElement(line.substring(from).trim());
			String[] row = new String[fields.size()];
			fields.copyInto(row);
			rows.addElement(row);
		}
		String[][] table = new String[rows.size()][];
		rows.copyInto(table);
		return table;
	}

	void loadFonts() {
		GameCanvas.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		GameCanvas.normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GameCanvas.titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	// ---- sprites: the battle animations (issue 5) ----
	void loadSprites(GameCanvas canvas) {
	}

	// ---- tiles and map (issue 6) ----
	/** The cell size in pixels: width|height. */
	void loadTiles(GameCanvas canvas) {
		String[][] table = readTable(canvas, "/data/tiles.txt");
		TileSize.width = Integer.parseInt(table[0][0]);
		TileSize.height = Integer.parseInt(table[0][1]);
	}

	void loadMaps(GameCanvas canvas) {
		GameMap.current = new GameMap(readTable(canvas, "/data/map.txt"));
	}

	// ---- sounds and menus (issue 3) ----
	void loadSounds(GameCanvas canvas) {
		GameScreen.musicPlayer = new MusicPlayer("/music/bg.mid");
	}

	void loadMenus(GameCanvas canvas) {
	}

	// ---- items and data (issue 4) ----
	void loadItems(GameCanvas canvas) {
	}

	void loadData(GameCanvas canvas) {
	}

	// ---- scripts: the battle list and its events (issue 5) ----
	void loadScripts(GameCanvas canvas) {
	}

	void loadFinal(GameCanvas canvas) {
	}
}
