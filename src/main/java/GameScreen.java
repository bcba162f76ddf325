import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The in-game screen: it owns the party, the inventory, the map and the battle state, and by
 * screenId paints and keys the battle (16, 88, 17, 18, 19), the character panel (20), the
 * message box (7) and the confirm box (8).
 */
public class GameScreen implements Screen {
	// ---- core: the Screen the canvas drives ----
	GameCanvas owner;
	/** Index of the next battle on the game's list; saved with the game. */
	int battleIndex;
	/** The running battle, while there is one. */
	BattleScreen battle;

	GameScreen(GameCanvas owner) {
		this.owner = owner;
	}

	public void update() {
		if (++frameTick > 1000) {
			frameTick = 0;
		}
		switch (screenId) {
		case 7:
			updateTextStatic();
			break;
		case 8:
			waitForFade();
			break;
		case 20:
			panel.updateFrame();
			break;
		default:
			if (battle != null) {
				updateBattle();
			}
			break;
		}
	}

	public void paint(Graphics g) {
		switch (screenId) {
		case 7:
		case 8:
			drawMessage(g);
			break;
		case 15:
			drawLoadingScreen(g);
			break;
		case 20:
			g.setColor(0);
			g.fillRect(0, 0, owner.getWidth(), owner.getHeight());
			g.setColor(0xFFF288);
			panel.paintScreen(g);
			break;
		default:
			if (battle != null) {
				paintBattle(g);
			}
			break;
		}
	}

	/** The game acts on key presses; releases are left to the menus. */
	public void keyEvent(int keyCode) {
	}

	public void keyPressed(int keyCode) {
		switch (screenId) {
		case 7:
			// the message box closes by itself
			break;
		case 8:
			// yes hands the key back to the screen that asked, now with confirmed set
			if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
				screenId = currentKey;
				confirmed = true;
				keyPressed(keyCode);
			} else if (keyCode == -7) {
				screenId = currentKey;
				confirmed = false;
			}
			break;
		case 20:
			panel.handleKey(keyCode);
			break;
		default:
			if (battle != null) {
				battleKey(keyCode);
			}
			break;
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void releaseInstance() {
	}

	/** A fresh party and inventory from the game's data (nextScreen 0). */
	void newGame() {
		clearParty();
		String[][] rows = ResourceLoader.readTable(owner, "/data/newgame.txt");
		for (int i = 0; i < rows.length; i++) {
			int id = Integer.parseInt(rows[i][1]);
			int n = Integer.parseInt(rows[i][2]);
			if (rows[i][0].equals("hero")) {
				Hero h = Hero.create(id, n);
				int weapon = Integer.parseInt(rows[i][3]);
				if (weapon >= 0) {
					h.weapon = Item.create(weapon);
				}
				int[] worn = ResourceLoader.ints(rows[i][4], ",");
				for (int k = 0; k < worn.length; k++) {
					h.equipment[Hero.slotIndex(h, Item.typeIndex(worn[k], this))] = Item.create(worn[k]);
				}
				Hero.recalcEquipment(h);
				party.addElement(h);
			} else {
				for (int k = 0; k < n; k++) {
					inventoryFor(Item.typeIndex(id, this)).addElement(Item.create(id));
				}
			}
		}
	}

	/** Restores party, inventory and progress from save slot (nextScreen 10). */
	void loadGame(int slot) {
		clearParty();
		try {
			RecordStore store = RecordStore.openRecordStore(GameCanvas.recordPrefix + "Game" + slot, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			battleIndex = in.readInt();
			for (int i = in.readInt(); i > 0; i--) {
				Hero h = Hero.create(in.readInt(), in.readInt());
				h.exp = in.readInt();
				int hp = in.readInt();
				int mp = in.readInt();
				for (int k = 0; k < 7; k++) {
					h.attributes[k] = in.readInt();
				}
				h.skills = new int[in.readInt()][];
				for (int k = 0; k < h.skills.length; k++) {
					h.skills[k] = new int[] { in.readInt(), in.readInt() };
				}
				h.skillCount = Hero.countSkills(h);
				int id = in.readInt();
				h.weapon = id < 0 ? null : Item.create(id);
				for (int k = 0; k < h.equipment.length; k++) {
					id = in.readInt();
					h.equipment[k] = id < 0 ? null : Item.create(id);
				}
				Hero.recalcStats(h, h.level, false);
				h.hp = hp;
				h.mp = mp;
				h.alive = hp > 0;
				party.addElement(h);
			}
			for (int t = 0; t < bag.length; t++) {
				for (int k = in.readInt(); k > 0; k--) {
					bag[t].addElement(Item.create(in.readInt()));
				}
			}
		} catch (Exception e) {
		}
	}

	/** Fights the next battle on the game's list; past the last one, the credits. */
	void nextBattle() {
		if (battleIndex >= battleList.length) {
			battle = null;
			MenuScreen m = MenuScreen.getInstance(owner);
			m.openCredits();
			owner.setScreen(m);
		} else {
			startBattle(battleList[battleIndex]);
		}
	}

	// ---- menus, boxes and shared drawing ----
	static Image arrowImage;
	static Image arrowImage2;
	static GameCanvas canvas;
	static boolean confirmed;
	static int currentKey;
	static Image cursorImage;
	static Image digitsImage;
	static int fadeStepA;
	static int frameTick;
	static Vector history;
	static ItemMenu itemMenu;
	static String[] labels;
	/** The text of the message box (7) or the question of the confirm box (8). */
	static String message;
	/** Frames the message box stays up once it has opened. */
	static int messageTicks;
	static String message2;
	static MusicPlayer musicPlayer;
	static int musicVolume;
	static int pendingState;
	static Object popup;
	static Random random;
	static int returnScreen;
	static int saveSlot;
	static int sceneDelay;
	static int screenId;
	static Image scrollArrowImage;
	static int turnCounter;
	/** Pops the last history entry ("screenId@0") and returns to that screen. */
	static void back() {
		if (history.size() > 0) {
			String entry = (String) history.lastElement();
			history.removeElementAt(history.size() - 1);
			screenId = Integer.parseInt(entry.substring(0, entry.indexOf('@')));
		}
	}
	/** Dark bands over the whole screen, darker downwards. */
	static void drawBackdrop(Graphics g) {
		int color = g.getColor();
		int height = canvas.getHeight();
		for (int y = 0; y < height; y += 8) {
			int shade = 60 - y * 50 / height;
			g.setColor(shade, shade * 2 / 3, shade / 3);
			g.fillRect(0, y, canvas.getWidth(), 8);
		}
		g.setColor(color);
	}
	/** An engraved outline: a dark line with a light one inside it. */
	static void drawBorder(Graphics g, int x, int y, int w, int h) {
		if (w < 4 || h < 4) {
			return;
		}
		int color = g.getColor();
		g.setColor(0x3A2410);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0xE0C080);
		g.drawRect(x + 1, y + 1, w - 3, h - 3);
		g.setColor(color);
	}
	/** Text in the game's font and colour over a one-pixel shadow. */
	static void drawColoredLabel(Graphics g, String text, int x, int y, int color, int shadow) {
		int old = g.getColor();
		g.setFont(GameCanvas.font);
		g.setColor(shadow);
		g.drawString(text, x + 1, y + 1, 0);
		g.setColor(color);
		g.drawString(text, x, y, 0);
		g.setColor(old);
	}
	/** Gold angles in the four corners of a panel. */
	static void drawCorners(Graphics g, int x, int y, int w, int h) {
		if (w < 24 || h < 24) {
			return;
		}
		int color = g.getColor();
		g.setColor(0xFFD860);
		for (int i = 0; i < 4; i++) {
			int cx = i % 2 == 0 ? x + 4 : x + w - 6;
			int cy = i < 2 ? y + 4 : y + h - 6;
			g.fillRect(i % 2 == 0 ? cx : cx - 6, cy, 8, 2);
			g.fillRect(cx, i < 2 ? cy : cy - 6, 2, 8);
		}
		g.setColor(color);
	}
	/** Soft-key marks in the bottom corners: forward on the left, back on the right. */
	static void drawEdgeArrows(Graphics g, boolean left, boolean right) {
		int color = g.getColor();
		int w = canvas.getWidth();
		int h = canvas.getHeight();
		g.setColor(0xFFF288);
		if (left) {
			g.fillTriangle(3, h - 13, 3, h - 3, 10, h - 8);
		}
		if (right) {
			g.fillTriangle(w - 4, h - 13, w - 4, h - 3, w - 11, h - 8);
		}
		g.setColor(color);
	}
	/** A dialog box: dark blue with a light rim. */
	static void drawFrame(Graphics g, int x, int y, int w, int h) {
		if (w < 6 || h < 6) {
			return;
		}
		int color = g.getColor();
		g.setColor(0x182848);
		g.fillRect(x, y, w, h);
		g.setColor(0xB8C8E8);
		g.drawRect(x, y, w - 1, h - 1);
		g.setColor(0x506088);
		g.drawRect(x + 2, y + 2, w - 5, h - 5);
		g.setColor(color);
	}
	/** The loading screen: a caption over a bar that owner.progress fills. */
	void drawLoadingScreen(Graphics g) {
		int width = owner.getWidth();
		int height = owner.getHeight();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
		g.setColor(255, 255, 255);
		g.setFont(GameCanvas.font != null ? GameCanvas.font : Font.getDefaultFont());
		g.drawString("\u8f7d\u5165\u4e2d...", width / 2, height / 2 - 20, Graphics.TOP | Graphics.HCENTER);
		int barWidth = width - 40;
		g.drawRect(20, height / 2, barWidth, 8);
		int fill = owner.progress > 203 ? barWidth : barWidth * owner.progress / 203;
		g.fillRect(20, height / 2, fill, 8);
	}
	/** A box of options, one a line, the selected one with the cursor and a lighter colour. */
	void drawMenu(Graphics g, String[] options, int x, int y, int width, int height, int selected) {
		drawPanel(g, x, y, width, height);
		g.setFont(GameCanvas.normalFont);
		int line = GameCanvas.normalFont.getHeight();
		for (int i = 0; i < options.length; i++) {
			int rowY = y + 5 + i * line;
			if (i == selected) {
				g.drawImage(cursorImage, x + 4, rowY + (line - cursorImage.getHeight()) / 2, 0);
			}
			g.setColor(i == selected ? 0xFFF3B5 : 0xFFFFFF);
			g.drawString(options[i], x + 20, rowY, 0);
		}
	}
	/** The message (7) or confirm (8) box, growing with fadeStepA, over the screen it came from. */
	static void drawMessage(Graphics g) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		int id = screenId;
		screenId = currentKey;
		canvas.screen.paint(g);
		screenId = id;
		g.setClip(0, 0, width, height);
		fillAlphaRect(g, 0, 0, width, height, 0x60000000);
		int line = GameCanvas.font.getHeight();
		String[] lines = ImageUtil.wrapText(message == null ? "" : message, width - 60, canvas, GameCanvas.font.stringWidth("\u4e00"));
		int w = (width - 40) * fadeStepA / 5;
		int h = (lines.length * line + 20) * fadeStepA / 5;
		drawFrame(g, (width - w) / 2, (height - h) / 2, w, h);
		if (fadeStepA < 5) {
			return;
		}
		for (int i = 0; i < lines.length; i++) {
			drawColoredLabel(g, lines[i], (width - GameCanvas.font.stringWidth(lines[i])) / 2, (height - h) / 2 + 10 + i * line, 0xFFF288, 0);
		}
		if (id == 8) {
			drawColoredLabel(g, "\u662f", 2, height - line - 2, 0xFFFFFF, 0);
			drawColoredLabel(g, "\u5426", width - GameCanvas.font.stringWidth("\u5426") - 2, height - line - 2, 0xFFFFFF, 0);
		}
	}
	void drawOptionMenu(Graphics g, String[] options, int x, int y, int width, int height, int selected) {
		drawMenu(g, options, x, y, width, height, selected);
	}
	/** Text in the current font, in color with a one-pixel outline all round. */
	static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outline) {
		int old = g.getColor();
		g.setColor(outline);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.setColor(color);
		g.drawString(text, x, y, 0);
		g.setColor(old);
	}
	/** A wooden panel with a double rim; leaves the pen at the panel's text colour. */
	static void drawPanel(Graphics g, int x, int y, int w, int h) {
		if (w >= 6 && h >= 6) {
			g.setColor(0x4A2E18);
			g.fillRect(x, y, w, h);
			g.setColor(0xD8B070);
			g.drawRect(x, y, w - 1, h - 1);
			g.drawRect(x + 2, y + 2, w - 5, h - 5);
		}
		g.setColor(0xFFF288);
	}
	/** The paper of a panel: below its 30-pixel title band and 10 pixels in from its other edges. */
	static void drawPaper(Graphics g, int x, int y, int w, int h) {
		if (w <= 24 || h <= 44) {
			return;
		}
		int color = g.getColor();
		g.setColor(0xA88858);
		g.fillRect(x + 10, y + 30, w - 20, h - 40);
		g.setColor(0x604020);
		g.drawRect(x + 10, y + 30, w - 21, h - 41);
		g.setColor(color);
	}
	/** The popup message, wrapped, in a box under the turn bar. */
	void drawPopup(Graphics g) {
		int w = owner.getWidth();
		int line = GameCanvas.font.getHeight();
		String[] lines = ImageUtil.wrapText(String.valueOf(popup), w - 24, owner, GameCanvas.font.stringWidth("\u4e00"));
		drawFrame(g, 4, 54, w - 8, lines.length * line + 8);
		g.setFont(GameCanvas.font);
		g.setColor(0xFFF288);
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], w / 2, 58 + i * line, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/** value in the 8 by 10 digit strip, a minus (frame 12) first if negative; returns the width. */
	static int drawSignedNumber(Graphics g, int value, int x, int y) {
		String text = String.valueOf(value);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			ImageUtil.drawTile(canvas, g, digitsImage, x + i * 8, y, 8, 10, c == '-' ? 12 : c - '0');
		}
		return text.length() * 8;
	}
	/** A floating battle number: a plus (frame 11) before a gain, a minus before a loss. */
	static void drawSmallNumber(Graphics g, int value, int x, int y) {
		if (value > 0) {
			ImageUtil.drawTile(canvas, g, digitsImage, x, y, 8, 10, 11);
			x += 8;
		}
		drawSignedNumber(g, value, x, y);
	}
	/** A label in the current colour and font over a dark shadow; returns its width. */
	static int drawStatLabel(Graphics g, String text, int x, int y) {
		int color = g.getColor();
		g.setColor(0x301800);
		g.drawString(text, x + 1, y + 1, 0);
		g.setColor(color);
		g.drawString(text, x, y, 0);
		return g.getFont().stringWidth(text);
	}
	/** Fills a rectangle with an ARGB colour, blended over what is below it. */
	static void fillAlphaRect(Graphics g, int x, int y, int w, int h, int argb) {
		if (w <= 0) {
			return;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		Image line = Image.createRGBImage(row, w, 1, true);
		for (int j = 0; j < h; j++) {
			g.drawImage(line, x, y + j, Graphics.TOP | Graphics.LEFT);
		}
	}
	/** Loads the images shared by every screen (cursor, arrows, digit strip). */
	static void loadImages() {
		cursorImage = ImageUtil.loadImage(cursorImage, "/ui/cursor.png");
		arrowImage = ImageUtil.loadImage(arrowImage, "/ui/arrow.png");
		arrowImage2 = ImageUtil.loadImage(arrowImage2, "/ui/arrow2.png");
		scrollArrowImage = ImageUtil.loadImage(scrollArrowImage, "/ui/scroll.png");
		digitsImage = ImageUtil.loadImage(digitsImage, "/ui/digits.png");
	}
	/** The shared state as a fresh start has it. */
	static void reset() {
		random = new Random();
		history = new Vector();
		labels = new String[] { "", "", "" };
		itemMenu = new ItemMenu();
		screenId = 0;
		saveSlot = 0;
		confirmed = false;
	}
	/** Takes down the message banner unless keep is set. */
	static void resetBanner(boolean keep) {
		if (!keep) {
			popup = null;
		}
	}
	/** Shows text in the message box (7) over the current screen, which returns by itself. */
	static void showMessageQueue(String text, Object unused) {
		if (screenId != 7 && screenId != 8) {
			currentKey = screenId;
		}
		message = text;
		messageTicks = 25;
		fadeStepA = 1;
		screenId = 7;
	}
	/** Asks text in the confirm box (8); the screen kept in currentKey gets the answer. */
	static void startMessageScene(String text) {
		if (screenId != 7 && screenId != 8) {
			currentKey = screenId;
		}
		message = text;
		fadeStepA = 1;
		screenId = 8;
	}
	/** One frame of the message box: it opens, stays a while, then its screen returns. */
	static void updateTextStatic() {
		if (fadeStepA < 5) {
			fadeStepA++;
		} else if (--messageTicks <= 0) {
			screenId = currentKey;
		}
	}
	/** One frame of the confirm box: it opens, then waits for the answer. */
	static void waitForFade() {
		if (fadeStepA < 5) {
			fadeStepA++;
		}
	}

	// ---- party, items, saves, character panel ----
	static Object cachedLabels;
	static Object cachedVector;
	/** The detail view open over the game (the character panel), null when none is. */
	Object currentView;
	/** The units the battle's tactics list (17) offers: the whole party, canSwapIn telling who may come in. */
	Vector expHeroes;
	Image itemFrameImage;
	Object itemList;
	Object itemNames;
	Image markerImage;
	Vector party;
	/** Screens wider than this get the character panel's wide layout. */
	int wideWidth = 240;
	/** The character panel (screen 20). */
	CharacterScreen panel;
	/** The bag: a Vector of Items for each item type. */
	Vector[] bag;

	/** A reserve unit with hp left that is not on the field. */
	boolean canSwapIn(Hero hero) {
		return hero.hp > 0 && !onField(hero);
	}

	boolean onField(Hero hero) {
		for (int i = 0; heroes != null && i < heroes.length; i++) {
			if (heroes[i] == hero) {
				return true;
			}
		}
		return false;
	}

	/** Closes the character panel (its unit animation is released) and returns to the screen that opened it. */
	void closeDetail() {
		currentView = null;
		panel.releaseResources();
		back();
	}

	void consumeItem(Item item) {
		inventoryFor(Item.typeIndex(item.id, this)).removeElement(item);
	}

	/** The length of the unit's skill list. */
	int countAlive(Hero hero) {
		return Hero.countSkills(hero);
	}

	/** The unit's name; withPlace adds whether it fights or waits in reserve. */
	String describeHero(Hero hero, boolean withPlace) {
		String name = Hero.typeName[hero.typeId];
		if (!withPlace) {
			return name;
		}
		return name + (onField(hero) ? " \uff08\u51fa\u6218\uff09" : " \uff08\u540e\u5907\uff09");
	}

	Vector inventoryFor(int type) {
		return bag[type];
	}

	/** Opens the character panel (screen 20) on hero; closeDetail returns. */
	void showStatus(Hero hero) {
		if (panel == null) {
			panel = new CharacterScreen(this);
			markerImage = ImageUtil.loadImage(markerImage, "/ui/marker.png");
			itemFrameImage = ImageUtil.loadImage(itemFrameImage, "/ui/itemframe.png");
		}
		history.addElement(screenId + "@" + 0);
		panel.player = hero;
		panel.itemView = new Animation(Hero.typeAnimation[hero.typeId]);
		panel.menuTab = 0;
		panel.cursor = 0;
		CharacterScreen.wrappedLines = null;
		currentView = panel;
		screenId = 20;
	}

	int skillCount(Hero hero) {
		return Hero.countSkills(hero);
	}

	/** An empty party and bag. */
	void clearParty() {
		party = new Vector();
		expHeroes = party;
		bag = new Vector[Item.types.length];
		for (int t = 0; t < bag.length; t++) {
			bag[t] = new Vector();
		}
	}

	/**
	 * Writes party, bag and battleIndex to record store Game + slot, and the slot's label into
	 * record 1 of "save" with the other two labels.
	 */
	void saveGame(int slot) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(battleIndex);
			out.writeInt(party.size());
			for (int i = 0; i < party.size(); i++) {
				Hero h = (Hero) party.elementAt(i);
				int[] numbers = { h.typeId, h.level, h.exp, h.hp, h.mp };
				for (int k = 0; k < 5; k++) {
					out.writeInt(numbers[k]);
				}
				for (int k = 0; k < 7; k++) {
					out.writeInt(h.attributes[k]);
				}
				out.writeInt(h.skills.length);
				for (int k = 0; k < h.skills.length; k++) {
					out.writeInt(h.skills[k][0]);
					out.writeInt(h.skills[k][1]);
				}
				out.writeInt(h.weapon == null ? -1 : h.weapon.id);
				for (int k = 0; k < h.equipment.length; k++) {
					out.writeInt(h.equipment[k] == null ? -1 : h.equipment[k].id);
				}
			}
			for (int t = 0; t < bag.length; t++) {
				out.writeInt(bag[t].size());
				for (int k = 0; k < bag[t].size(); k++) {
					out.writeInt(((Item) bag[t].elementAt(k)).id);
				}
			}
			writeRecord(GameCanvas.recordPrefix + "Game" + slot, bytes.toByteArray());
			Hero lead = (Hero) party.elementAt(0);
			labels[slot] = Hero.typeName[lead.typeId] + " LV" + lead.level + " \u7b2c" + (battleIndex + 1) + "\u6218";
			bytes = new ByteArrayOutputStream();
			out = new DataOutputStream(bytes);
			for (int k = 0; k < 3; k++) {
				out.writeUTF(labels[k]);
			}
			writeRecord(GameCanvas.recordPrefix + "save", bytes.toByteArray());
		} catch (Exception e) {
		}
	}

	/** Puts data into record 1 of the store, creating both as needed. */
	static void writeRecord(String name, byte[] data) throws Exception {
		RecordStore store = RecordStore.openRecordStore(name, true);
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		} else {
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	// ---- battle ----
	/** The battles in the order they are fought (data/battles.txt, ResourceLoader.loadScripts). */
	static String[][] battleList;
	/** The guidance events of a battle that asks for them (data/guide.txt). */
	static String[][] guideEvents;
	/** Battle messages waiting for the popup, and the frames the shown one has left. */
	Vector messages = new Vector();
	int popupTime;
	int actionDelay;
	Vector actionQueue;
	int actorIndex;
	int actorX;
	int actorY;
	Image bagIcons;
	/** The bag power bought in the shop (0..3), -1 for none. */
	static int bagIndex = -1;
	Image battleBackground;
	int battleResult;
	/** BattleScreen's states, and 12 once an escape has succeeded. */
	int battleState;
	boolean berserkReady;
	boolean canCommand;
	int commandIndex;
	Animation commandRing;
	boolean commandRingHidden;
	String[] commands;
	boolean commandShown;
	Hero currentHero;
	GameEvent currentEvent;
	int descScroll;
	Image disabledIcon;
	static Vector effectList;
	Hero[] enemies;
	int[] enemyOffsets;
	/** The enemies waiting to come in (spawnEnemy): a Vector of Hero. */
	Object enemyReserve;
	int[] enemyShift;
	String eventCommand;
	Vector eventQueue;
	String eventText;
	boolean eventWaiting;
	boolean fixedBattle;
	boolean flashing;
	int[] groupIds;
	int heroBaseX;
	Hero[] heroes;
	int[] heroShift;
	Animation listPanel;
	int nextState;
	static int optionIndex;
	String[] options;
	Hero currentEnemy;
	int previewOffset;
	Image readyIcon;
	int selectedIndex;
	static int sideSize = 2;
	int slideDistance;
	int slideOffset;
	Hero swapHero;
	int targetIndex;
	boolean targetingEnemies;
	int targetMode;
	Hero[] targets;
	int targetX;
	int targetY;
	static boolean timingEnabled;
	static boolean timingPrompt;
	static int timingResult;
	int treasureMax;
	int treasureMin;
	Image turnIcons;
	Hero[] turnOrder;
	int waitKey;

	/**
	 * Sets up a battle from its row of the list (background | fixed | guidance | enemies "type
	 * level", one a field): the first party members against the first enemies, the rest of them
	 * in reserve, all sliding in; then the battle screen (16).
	 */
	void startBattle(String[] row) {
		int n = Math.min(sideSize, party.size());
		heroes = new Hero[n];
		for (int i = 0; i < n; i++) {
			heroes[i] = (Hero) party.elementAt(i);
		}
		n = Math.min(sideSize, row.length - 3);
		enemies = new Hero[n];
		Vector reserve = new Vector();
		for (int i = 3; i < row.length; i++) {
			int[] typeLevel = ResourceLoader.ints(row[i], " ");
			Hero e = Hero.create(typeLevel[0], typeLevel[1]);
			if (i - 3 < n) {
				enemies[i - 3] = e;
			} else {
				reserve.addElement(e);
			}
		}
		enemyReserve = reserve;
		groupIds = new int[heroes.length];
		heroShift = new int[heroes.length];
		enemyOffsets = new int[enemies.length];
		enemyShift = new int[enemies.length];
		turnOrder = new Hero[heroes.length + enemies.length];
		for (int i = 0; i < turnOrder.length; i++) {
			Hero h = i < heroes.length ? heroes[i] : enemies[i - heroes.length];
			Hero.enter(h, i < heroes.length ? -1 : 1);
			int k = i;
			while (k > 0 && turnOrder[k - 1].agility < h.agility) {
				turnOrder[k] = turnOrder[k - 1];
				k--;
			}
			turnOrder[k] = h;
		}
		int left = (owner.getWidth() - turnOrder.length * 20) / 2;
		for (int i = 0; i < turnOrder.length; i++) {
			turnOrder[i].iconX = left + (turnOrder.length - 2 - i) * 20;
			if (i < heroes.length) {
				groupIds[i] = 120;
			}
			if (i < enemies.length) {
				enemyOffsets[i] = 120;
			}
		}
		battleBackground = ImageUtil.loadImage(null, row[0]);
		fixedBattle = row[1].equals("1");
		turnIcons = ImageUtil.loadImage(turnIcons, "/battle/turn.png");
		disabledIcon = ImageUtil.loadImage(disabledIcon, "/battle/disabled.png");
		readyIcon = ImageUtil.loadImage(readyIcon, "/battle/ready.png");
		bagIcons = ImageUtil.loadImage(bagIcons, "/battle/bag.png");
		commandRing = Hero.animation("/battle/ring.ani");
		listPanel = Hero.animation("/battle/panel.ani");
		actionQueue = new Vector();
		effectList = new Vector();
		battleState = 0;
		battleResult = 0;
		heroBaseX = 50;
		slideDistance = 30;
		slideOffset = 0;
		actionDelay = 15;
		currentHero = null;
		currentEnemy = null;
		targets = null;
		commands = null;
		treasureMin = ItemText.names.length;
		treasureMax = treasureMin;
		timingEnabled = true;
		timingPrompt = false;
		timingResult = 0;
		battle = new BattleScreen(this, owner);
		screenId = 16;
		eventQueue = new Vector();
		for (int i = 0; row[2].equals("1") && i < guideEvents.length; i++) {
			eventQueue.addElement(event(guideEvents[i]));
		}
		currentEvent = null;
		eventWaiting = false;
		battle.advanceEvent();
	}

	/**
	 * A guidance event from its row (type | text | numbers): 0 a script (speaker, then its lines),
	 * 1 a message, 2 the command to pick, 4 the rectangle x y w h to point at, 5 the player turns
	 * to wait, 6 the wait for the timing prompt.
	 */
	static GameEvent event(String[] row) {
		int type = Integer.parseInt(row[0]);
		switch (type) {
		case 0: {
			String[] lines = new String[row.length - 2];
			System.arraycopy(row, 2, lines, 0, lines.length);
			return new LevelData(0, row[1], lines, null, new int[0], 0);
		}
		case 1:
		case 2:
			return new ItemData(type, row[1]);
		case 4: {
			int[] r = ResourceLoader.ints(row[2], " ");
			return new ItemData(4, r[0], r[1], r[2], r[3]);
		}
		default:
			return new ItemData(type, row.length > 2 ? Integer.parseInt(row[2]) : 0);
		}
	}

	void startEvent(GameEvent event) {
		switch (event.type) {
		case 0:
			((LevelData) event).weight = 0;
			eventWaiting = true;
			break;
		case 1:
			eventText = ((ItemData) event).caption;
			waitKey = 0;
			eventWaiting = true;
			break;
		case 2:
			eventCommand = ((ItemData) event).caption;
			break;
		case 4: {
			ItemData d = (ItemData) event;
			battle.barRect = new int[] { 0, 0, owner.getWidth(), owner.getHeight(), d.posX, d.posY, d.amount, d.duration };
			battle.lerpSteps = 5;
			eventWaiting = true;
			break;
		}
		case 5:
			battle.cooldown = ((ItemData) event).index;
			break;
		}
	}

	/** A script shows its current line in the popup and holds the battle. */
	void runScriptEvent() {
		LevelData script = (LevelData) currentEvent;
		popup = script.label + "\uff1a" + script.options[script.weight];
		popupTime = 2;
		eventWaiting = true;
	}

	/** A confirm key moves a script to its next line; after the last one the next event starts. */
	void handleScriptKey(int key) {
		LevelData script = (LevelData) currentEvent;
		if (key == -5 || key == -6 || key == 53) {
			if (++script.weight >= script.options.length) {
				popup = null;
				battle.advanceEvent();
			}
		}
	}

	/** 0 skips the rest of the guidance. */
	void handleEventKey(int key) {
		if (key == 48) {
			eventQueue.removeAllElements();
			currentEvent = null;
			eventWaiting = false;
			popup = null;
		}
	}

	void addMessage(String text) {
		messages.addElement(text);
		if (popup == null) {
			nextMessage();
		}
	}

	void nextMessage() {
		popup = null;
		if (messages.size() > 0) {
			popup = messages.elementAt(0);
			messages.removeElementAt(0);
			popupTime = 20;
		}
	}

	/** The unit's name; full marks an enemy as one. */
	String unitName(Hero hero, boolean full) {
		String name = Hero.typeName[hero.typeId];
		return full && Hero.slot(enemies, hero) >= 0 ? "\u654c\u65b9" + name : name;
	}

	/** Name, level and status of a unit over its hp and mp bars, at the bottom on its side (-1 left, 1 right). */
	void drawUnitInfo(Graphics g, Hero hero, int side) {
		if (hero == null) {
			return;
		}
		int line = GameCanvas.font.getHeight();
		int w = owner.getWidth() / 2 - 6;
		int x = side == 1 ? owner.getWidth() - w - 4 : 4;
		int y = owner.getHeight() - line - 24;
		drawFrame(g, x, y, w, line + 20);
		String status = hero.debuff == null || hero.debuff.type < 3 || hero.debuff.type > 6 ? "" : "\u7761\u51b0\u6bd2\u6108".substring(hero.debuff.type - 3, hero.debuff.type - 2);
		g.setFont(GameCanvas.font);
		g.setColor(0xFFFFFF);
		g.drawString(unitName(hero, false) + " Lv" + hero.level + " " + status, x + 5, y + 3, 0);
		int bar = w - 10;
		g.setColor(0x401010);
		g.fillRect(x + 5, y + line + 5, bar, 5);
		g.fillRect(x + 5, y + line + 12, bar, 5);
		g.setColor(0xE04040);
		g.fillRect(x + 5, y + line + 5, hero.maxHp > 0 ? bar * hero.hp / hero.maxHp : 0, 5);
		g.setColor(0x4080F0);
		g.fillRect(x + 5, y + line + 12, hero.maxMp > 0 ? bar * hero.mp / hero.maxMp : 0, 5);
	}

	/** The command ring opens for the unit whose turn it is. */
	void showCommand() {
		commandShown = true;
		commandRingHidden = false;
	}

	/** The item menu with the bag's items of carried types (capture items aside), one line an id; empty, a message. */
	void openItems() {
		Vector usable = new Vector();
		for (int t = 0; t < bag.length; t++) {
			for (int k = 0; Item.types[t].kind == 0 && k < bag[t].size(); k++) {
				Item item = (Item) bag[t].elementAt(k);
				if (item.kind < 160 && (k == 0 || ((Item) bag[t].elementAt(k - 1)).id != item.id)) {
					usable.addElement(item);
				}
			}
		}
		if (usable.size() == 0) {
			addMessage("\u6ca1\u6709\u53ef\u7528\u7684\u7269\u54c1");
		} else {
			itemMenu.open(usable);
		}
	}

	/** The party list (17); expHeroes holds the party and canSwapIn marks who may come in. */
	void openTactics() {
		battle.openInventory();
	}

	/** The shop sells the berserk power through the operator's billing, which answers unpaid here. */
	void openShop() {
		if (Billing.pay("\u5fc5\u6740", 200)) {
			berserkReady = true;
			addMessage("\u8d2d\u4e70\u6210\u529f");
		} else {
			showMessageQueue("\u652f\u4ed8\u672a\u5b8c\u6210\uff0c\u8d2d\u4e70\u6ca1\u6709\u6210\u529f", null);
		}
	}

	boolean hasSurvivors(boolean heroSide) {
		return Hero.living(heroSide ? heroes : enemies).length > 0;
	}

	/**
	 * The next enemy of the reserve, or null when it is empty. It takes the turn-order place of
	 * the enemy that left the field, and that enemy's queued actions are dropped.
	 */
	Hero spawnEnemy(Object reserve, Hero[] field, Vector queue) {
		Vector waiting = (Vector) reserve;
		Hero next = null;
		if (waiting.size() > 0) {
			next = (Hero) waiting.elementAt(0);
			waiting.removeElementAt(0);
		}
		for (int i = 0; i < turnOrder.length; i++) {
			if (Hero.slot(heroes, turnOrder[i]) < 0 && Hero.slot(field, turnOrder[i]) < 0) {
				if (next != null && Hero.slot(turnOrder, next) < 0) {
					next.iconX = turnOrder[i].iconX;
					turnOrder[i] = next;
				} else {
					turnOrder[i].alive = false;
				}
			}
		}
		for (int i = queue.size() - 1; i >= 0; i--) {
			BattleAction a = (BattleAction) queue.elementAt(i);
			if (a.side == 1 && Hero.slot(field, a.actor) < 0) {
				queue.removeElementAt(i);
			}
		}
		return next;
	}

	/** Victory: every hero still standing gains the defeated enemies' experience, levelling up as it fills. */
	void endBattle() {
		int gained = 0;
		for (int i = 0; i < enemies.length; i++) {
			if (enemies[i] != null && (!enemies[i].alive || enemies[i].marked)) {
				gained += enemies[i].level * 10 + 10;
			}
		}
		addMessage("\u83b7\u5f97\u7ecf\u9a8c" + gained);
		for (int i = 0; i < heroes.length; i++) {
			Hero h = heroes[i];
			if (h != null && h.alive) {
				h.exp += gained;
				while (h.exp >= h.nextExp) {
					h.exp -= h.nextExp;
					Hero.recalcStats(h, h.level + 1, true);
					addMessage(unitName(h, false) + "\u5347\u5230" + h.level + "\u7ea7");
				}
			}
		}
		leaveBattle();
	}

	/** A successful escape: the battle is left when this frame is over. */
	void fleeBattle() {
		battleState = 12;
	}

	/** Defeat: back to the main menu. */
	void loseBattle() {
		owner.pendingScreen = 21;
		owner.nextScreen = 1;
	}

	/** On to the next battle, the game saved to slot 2 first; its messages go on into the next one. */
	void leaveBattle() {
		battleIndex++;
		saveGame(2);
		nextBattle();
	}

	/** The skill list (19) over the field: name and mp cost of each skill, and the selected one's description. */
	void drawSkillList(Graphics g) {
		int n = countAlive(currentHero);
		int line = GameCanvas.font.getHeight();
		int w = owner.getWidth() - 20;
		int y = 56;
		drawPanel(g, 10, y, w, n * line + 10);
		g.setFont(GameCanvas.font);
		for (int i = 0; i < n; i++) {
			int id = currentHero.skills[i][0];
			if (i == selectedIndex) {
				g.drawImage(cursorImage, 16, y + 5 + i * line + (line - cursorImage.getHeight()) / 2, 0);
			}
			g.setColor(i == selectedIndex ? 0xFFF3B5 : 0xFFFFFF);
			g.drawString(ItemText.nameOf(id, this), 32, y + 5 + i * line, 0);
			g.drawString(ItemText.costOf(id, this) + "\u5185\u529b", w, y + 5 + i * line, Graphics.TOP | Graphics.RIGHT);
		}
		y += n * line + 14;
		if (MenuScreen.scrollLines == null) {
			MenuScreen.scrollLines = ImageUtil.wrapText(ItemText.skillDescription(currentHero.skills[selectedIndex][0], this), w - 20, owner, GameCanvas.font.stringWidth("\u4e00"));
			MenuScreen.scrollOffset = 0;
		}
		drawFrame(g, 10, y, w, line * 2 + 10);
		g.setColor(0xFFF288);
		for (int i = 0; i < 2 && MenuScreen.scrollOffset + i < MenuScreen.scrollLines.length; i++) {
			g.drawString(MenuScreen.scrollLines[MenuScreen.scrollOffset + i], 20, y + 5 + i * line, 0);
		}
		drawEdgeArrows(g, true, true);
	}

	/** A battle frame: messages, the berserk blow or the field (frozen under the lists), the escape and victory glue. */
	void updateBattle() {
		if (popup != null && --popupTime <= 0) {
			nextMessage();
		}
		if (battle.victoryAnim != null) {
			battle.tickTimer();
			return;
		}
		if (battleState == 12) {
			leaveBattle();
			return;
		}
		if (screenId == 16) {
			battle.updateBattle();
		}
		if (battleState != 1) {
			canCommand = false;
			commandShown = false;
		}
		if (battleState == 10) {
			boolean cheering = false;
			for (int i = 0; i < heroes.length; i++) {
				cheering |= heroes[i].state == 10;
			}
			if (!cheering) {
				endBattle();
			}
		}
	}

	void paintBattle(Graphics g) {
		if (battle.victoryAnim != null) {
			battle.drawTimer(g);
			return;
		}
		commandRingHidden = screenId != 16;
		if (screenId == 88) {
			battle.drawSelectTarget(g);
			return;
		}
		battle.drawBattle(g);
		if (screenId == 17 || screenId == 18) {
			battle.drawInventory(g);
		}
		if (screenId == 18) {
			battle.drawStatusMenu(g);
		}
		if (screenId == 19) {
			drawSkillList(g);
		}
		if (itemMenu.items != null) {
			itemMenu.draw(g, this);
		}
	}

	void battleKey(int key) {
		if (battle.victoryAnim != null) {
			return;
		}
		if (itemMenu.items != null) {
			itemMenu.keyPressed(this, key);
			return;
		}
		switch (screenId) {
		case 16:
			battle.onKeyPressed(key);
			break;
		case 88:
			battle.handleTargetKey(key);
			break;
		case 17:
			battle.handleCommandKey(key);
			break;
		case 18:
			battle.handleItemKey(key);
			break;
		case 19:
			battle.handleSkillKey(key);
			break;
		}
	}

	// ---- map ----
	GameMap map = GameMap.current;

	/** The animation the entity is drawn with. */
	Animation getEntityAnim(ActiveTask entity) {
		return entity.anim;
	}

	/**
	 * The first non-zero cell under the pixel box (x, y, width, height), 0 when the box is free.
	 */
	int isBlocked(int x, int y, int width, int height, ActiveTask entity) {
		for (int c = x / TileSize.width; c <= (x + width - 1) / TileSize.width; c++) {
			for (int r = y / TileSize.height; r <= (y + height - 1) / TileSize.height; r++) {
				if (map.cells[c][r] != 0) {
					return map.cells[c][r];
				}
			}
		}
		return 0;
	}
}
