import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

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
		switch (screenId) {
		case 7:
		case 8:
			// the message and confirm boxes (issue 3)
			break;
		case 20:
			// the character panel (issue 4)
			break;
		default:
			// the battle and its lists (issue 5)
			break;
		}
	}

	public void paint(Graphics g) {
		switch (screenId) {
		case 7:
		case 8:
			// the message and confirm boxes (issue 3)
			break;
		case 15:
			drawLoadingScreen(g);
			break;
		case 20:
			// the character panel (issue 4)
			break;
		default:
			// the battle and its lists (issue 5)
			break;
		}
	}

	/** The game acts on key presses; releases are left to the menus. */
	public void keyEvent(int keyCode) {
	}

	public void keyPressed(int keyCode) {
		switch (screenId) {
		case 7:
		case 8:
			// the message and confirm boxes (issue 3)
			break;
		case 20:
			// the character panel (issue 4)
			break;
		default:
			// the battle and its lists (issue 5)
			break;
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void releaseInstance() {
	}

	/** A fresh party and inventory from the game's data (nextScreen 0; issue 4). */
	void newGame() {
	}

	/** Restores party, inventory and progress from save slot (nextScreen 10; issue 4). */
	void loadGame(int slot) {
	}

	/** Fights the next battle on the game's list; past the last one, the credits (issue 5). */
	void nextBattle() {
	}

	// ---- menus, boxes and shared drawing (issue 3) ----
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
	static Object message;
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
	static void back() {}
	static void drawBackdrop(Graphics a0) {}
	static void drawBorder(Graphics a0, int a1, int a2, int a3, int a4) {}
	static void drawColoredLabel(Graphics a0, String a1, int a2, int a3, int a4, int a5) {}
	static void drawCorners(Graphics a0, int a1, int a2, int a3, int a4) {}
	static void drawEdgeArrows(Graphics a0, boolean a1, boolean a2) {}
	static void drawFrame(Graphics a0, int a1, int a2, int a3, int a4) {}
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
	void drawMenu(Graphics a0, String[] a1, int a2, int a3, int a4, int a5, int a6) {}
	static void drawMessage(Graphics a0) {}
	void drawOptionMenu(Graphics a0, String[] a1, int a2, int a3, int a4, int a5, int a6) {}
	static void drawOutlinedText(Graphics a0, String a1, int a2, int a3, int a4, int a5) {}
	static void drawPanel(Graphics a0, int a1, int a2, int a3, int a4) {}
	static void drawPaper(Graphics a0, int a1, int a2, int a3, int a4) {}
	void drawPopup(Graphics a0) {}
	static int drawSignedNumber(Graphics a0, int a1, int a2, int a3) {return 0;}
	static void drawSmallNumber(Graphics a0, int a1, int a2, int a3) {}
	static int drawStatLabel(Graphics a0, String a1, int a2, int a3) {return 0;}
	static void fillAlphaRect(Graphics a0, int a1, int a2, int a3, int a4, int a5) {}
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
	static void showMessageQueue(String a0, Object a1) {}
	static void startMessageScene(String a0) {}
	static void updateTextStatic() {}
	static void waitForFade() {}

	// ---- party, items, saves, character panel (issue 4) ----
	static Object cachedLabels;
	static Object cachedVector;
	Object currentView;
	Vector expHeroes;
	Image itemFrameImage;
	Object itemList;
	Object itemNames;
	Image markerImage;
	Vector party;
	int wideWidth;
	boolean canSwapIn(Hero a0) {return false;}
	void closeDetail() {}
	void consumeItem(Item a0) {}
	int countAlive(Hero a0) {return 0;}
	String describeHero(Hero a0, boolean a1) {return null;}
	Vector inventoryFor(int a0) {return null;}
	void showStatus(Hero a0) {}
	int skillCount(Hero a0) {return 0;}

	// ---- battle (issue 5) ----
	int actionDelay;
	Vector actionQueue;
	int actorIndex;
	int actorX;
	int actorY;
	Image bagIcons;
	static int bagIndex;
	Image battleBackground;
	int battleResult;
	int battleState;
	boolean berserkReady;
	boolean canCommand;
	int commandIndex;
	Animation commandRing;
	boolean commandRingHidden;
	String[] commands;
	boolean commandShown;
	Hero currentDialog;
	GameEvent currentEvent;
	int descScroll;
	Image disabledIcon;
	static Vector effectList;
	Hero[] enemies;
	int[] enemyOffsets;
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
	Hero partnerPet;
	int previewOffset;
	Image readyIcon;
	int selectedIndex;
	static int sideSize;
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
	void addMessage(String a0) {}
	void drawUnitInfo(Graphics a0, Hero a1, int a2) {}
	void endBattle() {}
	void fleeBattle() {}
	void handleEventKey(int a0) {}
	void handleScriptKey(int a0) {}
	boolean hasSurvivors(boolean a0) {return false;}
	void loseBattle() {}
	void openItems() {}
	void openShop() {}
	void openTactics() {}
	void runScriptEvent() {}
	void showCommand() {}
	Hero spawnEnemy(Object a0, Hero[] a1, Vector a2) {return null;}
	void startEvent(GameEvent a0) {}
	String unitName(Hero a0, boolean a1) {return null;}

	// ---- map (issue 6) ----
	GameMap map = GameMap.current;

	/** The animation the entity is drawn with. */
	Animation getEntityAnim(ActiveTask entity) {
		return entity.anim;
	}

	/**
	 * The first non-zero cell under the pixel box (x, y, width, height), 1 for a box reaching off
	 * the map, 0 when the box is free.
	 */
	int isBlocked(int x, int y, int width, int height, ActiveTask entity) {
		if (x < 0 || y < 0 || x + width > map.columns * TileSize.width || y + height > map.rows * TileSize.height) {
			return 1;
		}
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
