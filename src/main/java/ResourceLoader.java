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

	// ---- sprites: the battle animations ----
	/** The command ring and the timing prompt's panel, kept in Hero.animations for every battle. */
	void loadSprites(GameCanvas canvas) {
		Hero.animation("/battle/ring.ani");
		Hero.animation("/battle/panel.ani");
	}

	// ---- tiles and map ----
	/** The cell size in pixels: width|height. */
	void loadTiles(GameCanvas canvas) {
		String[][] table = readTable(canvas, "/data/tiles.txt");
		TileSize.width = Integer.parseInt(table[0][0]);
		TileSize.height = Integer.parseInt(table[0][1]);
	}

	void loadMaps(GameCanvas canvas) {
		GameMap.current = new GameMap(readTable(canvas, "/data/map.txt"));
	}

	// ---- sounds and menus ----
	void loadSounds(GameCanvas canvas) {
		GameScreen.musicPlayer = new MusicPlayer("/music/bg.mid");
	}

	/** The tips (MenuScreen.openTip) from data/tips.txt: name, link and text on each row. */
	void loadMenus(GameCanvas canvas) {
		String[][] rows = readTable(canvas, "/data/tips.txt");
		MenuScreen.tipNames = new String[rows.length];
		MenuScreen.tipLinks = new String[rows.length];
		MenuScreen.tipBodies = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			MenuScreen.tipNames[i] = rows[i][0];
			MenuScreen.tipLinks[i] = rows[i][1];
			MenuScreen.tipBodies[i] = rows[i][2];
		}
	}

	// ---- items and data ----
	/** The item types and the items (data/itemtypes.txt, data/items.txt). */
	void loadItems(GameCanvas canvas) {
		String[][] t = readTable(canvas, "/data/itemtypes.txt");
		Item.types = new Item[t.length];
		Item.typeNames = new String[t.length];
		for (int i = 0; i < t.length; i++) {
			Item.types[i] = new Item();
			Item.types[i].id = i;
			Item.typeNames[i] = t[i][0];
			Item.types[i].droppable = t[i][1].equals("1");
			Item.types[i].kind = Integer.parseInt(t[i][2]);
		}
		t = readTable(canvas, "/data/items.txt");
		int n = t.length;
		Item.names = new String[n];
		Item.descriptions = new String[n];
		Item.kinds = new int[n];
		Item.typeOf = new int[n];
		Item.icons = new String[n];
		Item.frames = new int[n];
		Item.colors = new int[n][];
		Item.values = new int[n];
		for (int i = 0; i < n; i++) {
			Item.names[i] = t[i][0];
			Item.descriptions[i] = t[i][1];
			Item.kinds[i] = Integer.parseInt(t[i][2]);
			Item.typeOf[i] = Integer.parseInt(t[i][3]);
			Item.icons[i] = t[i][4];
			Item.frames[i] = Integer.parseInt(t[i][5]);
			Item.colors[i] = ints(t[i][6], ",");
			Item.values[i] = Integer.parseInt(t[i][7]);
		}
	}

	/** The unit types into Hero's type arrays (data/units.txt) and the skills into ItemText (data/skills.txt). */
	void loadData(GameCanvas canvas) {
		String[][] t = readTable(canvas, "/data/units.txt");
		int n = t.length;
		Hero.typeName = new String[n];
		Hero.typeBase = new int[n][];
		Hero.typeGrowth = new int[n][];
		Hero.typeSkills = new int[n][][];
		Hero.typeDirection = new int[n];
		Hero.typeCapture = new int[n];
		Hero.typeAnimation = new String[n];
		for (int i = 0; i < n; i++) {
			Hero.typeName[i] = t[i][0];
			Hero.typeBase[i] = ints(t[i][1], ",");
			Hero.typeGrowth[i] = ints(t[i][2], ",");
			int[] pairs = ints(t[i][3], ",:");
			Hero.typeSkills[i] = new int[pairs.length / 2][];
			for (int k = 0; k < pairs.length / 2; k++) {
				Hero.typeSkills[i][k] = new int[] { pairs[k * 2], pairs[k * 2 + 1] };
			}
			Hero.typeDirection[i] = Integer.parseInt(t[i][4]);
			Hero.typeCapture[i] = Integer.parseInt(t[i][5]);
			Hero.typeAnimation[i] = t[i][6];
		}
		t = readTable(canvas, "/data/skills.txt");
		n = Integer.parseInt(t[t.length - 1][0]) + 1;
		ItemText.names = new String[n];
		ItemText.descriptions = new String[n];
		ItemText.numbers = new int[n][7];
		for (int i = 0; i < t.length; i++) {
			int id = Integer.parseInt(t[i][0]);
			ItemText.names[id] = t[i][1];
			ItemText.descriptions[id] = t[i][2];
			for (int k = 0; k < 7; k++) {
				ItemText.numbers[id][k] = Integer.parseInt(t[i][k + 3]);
			}
		}
	}

	/** The numbers in text, split at any of the separator characters; empty text gives none. */
	static int[] ints(String text, String separators) {
		Vector found = new Vector();
		int from = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || separators.indexOf(text.charAt(i)) >= 0) {
				if (i > from) {
					found.addElement(text.substring(from, i).trim());
				}
				from = i + 1;
			}
		}
		int[] values = new int[found.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt((String) found.elementAt(i));
		}
		return values;
	}

	// ---- scripts: the battle list and its events ----
	/** The list of battles (data/battles.txt) and the guidance events the first one asks for (data/guide.txt). */
	void loadScripts(GameCanvas canvas) {
		GameScreen.battleList = readTable(canvas, "/data/battles.txt");
		GameScreen.guideEvents = readTable(canvas, "/data/guide.txt");
	}

	/** Last, the main menu's screen and the labels of the saved games. */
	void loadFinal(GameCanvas canvas) {
		MenuScreen.getInstance(canvas).loadSaves();
	}
}
