/*
 * Runs the title and main-menu front end: a split-open intro, a press-any-key screen, a slide-in
 * menu, the help and about pages, music options, a save-slot picker, scrolling intro and credits
 * text, a tip page and an exit page. GameScreen.screenId selects which of these keyEvent, paint
 * and update dispatch to, and the handlers move between pages by assigning it or by handing a
 * target to owner.nextScreen. On the menu page, subState and the shared counter animStep step
 * through animation phases that update and paint advance together. The static scrollLines array is
 * shared by the help, about, intro, credits and exit pages, and each opener sets it to null so the
 * next paint wraps its own text. One instance is kept by getInstance until releaseInstance clears
 * it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements Screen, but onShow, onLeave, onHide and keyPressed are empty, so all input arrives
 * through keyEvent and all per-frame work goes through update and paint.
 */
public class MenuScreen implements Screen {
    /**
     * Upper bound for GameScreen.musicVolume in handleMusicKey. It is set to 100 in the static
     * block, so 20-unit steps give five levels above zero, one for each bar of drawVolumeBars.
     */
    private static int maxVolume;
    /**
     * Canvas that supplies the screen size, text loading, exitApp, the midlet and the nextScreen
     * hand-off used to leave this screen.
     */
    GameCanvas owner;
    String pageText;
    int fontSize;
    int spareA;
    /**
     * tipNames, tipLinks and tipBodies are read by openTip as parallel arrays: a random index
     * below tipNames.length selects the link and the body. All three must be filled with equal
     * lengths before a tip is opened, because the static block leaves them null.
     */
    static String[] tipNames;
    static String[] tipLinks;
    static String[] tipBodies;
    public int upKey;
    Image arrowImage;
    Image panelImage;
    /**
     * Address opened by handleTipKey; openTip copies it from tipLinks.
     */
    String linkUrl;
    /**
     * Y of the first tip line. scrollTip lowers it by one pixel per update and sets it back to the
     * screen height once the text has passed.
     */
    int textScrollY;
    /**
     * Tip body wrapped once by openTip to the screen width minus 10, and drawn every frame by
     * drawTipScreen.
     */
    String[] wrappedLines;
    /**
     * Single shared instance, created lazily by getInstance and cleared by releaseInstance.
     */
    static MenuScreen instance;
    Animation guiAnim;
    Image titleImage;
    int titleWidth;
    int titleHeight;
    /**
     * Five particles created by loadMainMenu. In phase 5 they are drawn with intro frame 1 or 2
     * according to their type and updated inside paint.
     */
    Particle[] particles;
    Image menuTextImage;
    Image menuTextBg;
    /**
     * Frame 0 is the centred picture split open in phase 6 and shown whole in phase 5; frames 1
     * and 2 are the particle images.
     */
    Image[] introFrames;
    int spareB;
    int spareC;
    int spareD;
    /**
     * Tick counter advanced by update and wrapped above 1000. drawHelpPage uses tickCount / 6 % 2
     * to bob its scroll arrows.
     */
    static int tickCount;
    /**
     * Menu animation phase: 6 split-open, 5 press-any-key, 0 and 1 start, 2 slide back, 3 slide
     * out, 4 interactive menu. drawMainMenu draws from it, updateMenuAnim advances phases 0 to 3,
     * a key press leaves 5, and paint itself leaves 6.
     */
    int subState;
    /**
     * Selected menu entry, from 0 to menuCount - 1. It also picks the 30-px strip of menuTextImage
     * that drawMainMenu shows.
     */
    int menuIndex;
    /**
     * Wrapped lines of whichever text page is open. Every opener nulls it, and the page's draw
     * method fills it on its first paint, which also resets scrollOffset.
     */
    static String[] scrollLines;
    /**
     * First line drawn on the help and about pages, moved by handleScrollKey. The intro, credits
     * and exit pages set it to 0 and leave it there.
     */
    static int scrollOffset;
    /**
     * Curtain counter for the intro and credits scrolls. Openers set it to 10 and each paint
     * lowers it, and text only starts once it is below 0.
     */
    int fadeTicks;
    /**
     * Y of the first intro or credits line, lowered 2 px per paint. handleScrollCancel sets it to
     * -9999 to end the scroll.
     */
    int scrollPos;
    /**
     * Row selected in the music options: 0 is the volume row and 1 is the return row.
     */
    static int optionIndex;
    int animTimer;
    /**
     * Ticks of the menu page, wrapped above 1000.
     */
    int stateTicks;
    /**
     * Number of menu entries used for wrap-around in handleMenuKey; the constructor leaves it at
     * 7, matching entries 0 to 6.
     */
    int menuCount;
    int selectAnim;
    int cellWidth;
    int pageIndex;
    /**
     * The blinking prompt in phase 5 is drawn only while this is -1.
     */
    int pressedKey;
    /**
     * Screen id saved by openHelp and openAbout and restored by handleScrollKey when the page
     * closes.
     */
    static int returnState;
    /**
     * When arrowAnim / 4 is odd, the menu arrows shift 2 px outward.
     */
    int arrowAnim;
    Image exitImage;
    int spareE;
    /**
     * Shared phase counter whose meaning depends on subState: a y position in phase 2, a reveal
     * width and frame clock in phase 3, a slide offset in phase 6, and a tick count in phase 1.
     */
    int animStep;
    
    /**
     * Created on first call only. Later calls ignore the canvas argument until releaseInstance
     * clears instance.
     */
    public static MenuScreen getInstance(GameCanvas canvas) {
        if (MenuScreen.instance == null) {
            MenuScreen.instance = new MenuScreen(canvas);
        }
        return MenuScreen.instance;
    }
    
    public void onShow() {
    }
    
    public void onLeave() {
    }
    
    /**
     * Stores only the owner and the default values. The images and guiAnim are loaded by
     * loadMainMenu, which therefore has to run before paint reaches drawMainMenu.
     */
    public MenuScreen(GameCanvas owner) {
        this.pageText = null;
        this.fontSize = 14;
        this.exitImage = null;
        this.linkUrl = "";
        this.textScrollY = 0;
        this.wrappedLines = null;
        this.titleImage = null;
        this.menuTextImage = null;
        this.menuTextBg = null;
        this.spareB = 0;
        this.spareC = 0;
        this.spareD = 0;
        this.subState = 0;
        this.menuIndex = 0;
        this.animTimer = 0;
        this.stateTicks = 0;
        this.menuCount = 6;
        this.selectAnim = 0;
        this.cellWidth = 20;
        this.pageIndex = 0;
        this.pressedKey = -1;
        this.upKey = 119;
        this.arrowAnim = 0;
        this.spareE = 0;
        this.owner = owner;
        this.menuCount = 7;
    }
    
    /**
     * Prepares the main menu: it resets selection and arrow counters, loads every main-menu image
     * and the guiAnim animation, creates five particles, and starts or stops the music from
     * GameScreen.musicVolume.
     */
    void loadMainMenu() {
        this.menuIndex = 0;
        // Phase 6, the split-open, is advanced by drawMainMenu rather than updateMenuAnim, which
        // has no case for it.
        this.subState = 6;
        GameScreen.resetBanner(false);
        GameScreen.pendingState = 5;
        this.arrowAnim = 0;
        this.selectAnim = 0;
        int number = this.owner.getWidth() / this.cellWidth;
        if (this.owner.getWidth() % this.cellWidth != 0) {
            ++number;
        }
        this.pageIndex = 0;
        this.introFrames = new Image[3];
        for (int i = 0; i < 3; i++) {
            this.introFrames[i] = ImageUtil.loadImage(this.introFrames[i], "/mainmenu/t" + i + ".png");
        }
        this.arrowImage = ImageUtil.loadImage(this.arrowImage, "/mainmenu/img0.png");
        this.panelImage = ImageUtil.loadImage(this.panelImage, "/mainmenu/img1.png");
        this.guiAnim = new Animation("/mainmenu/guijiang.ani");
        this.menuTextImage = ImageUtil.loadImage(this.menuTextImage, "/mainmenu/menutext.png");
        this.menuTextBg = ImageUtil.loadImage(this.menuTextBg, "/mainmenu/menutextbg.png");
        this.titleImage = ImageUtil.loadImage(this.titleImage, "/mainmenu/main.png");
        // The title size is cached here, although drawMainMenu reads titleImage.getWidth()
        // directly when centring.
        this.titleWidth = this.titleImage.getWidth();
        this.titleHeight = this.titleImage.getHeight();
        this.animTimer = 0;
        this.particles = new Particle[5];
        for (int i = 0; i < this.particles.length; i++) {
            this.particles[i] = new Particle();
        }
        // A volume of 0 means music off. Any positive value sets repeat -1, applies the volume and
        // plays, the same logic handleMusicKey uses after each change.
        if (GameScreen.musicVolume > 0) {
            GameScreen.musicPlayer.setRepeat(-1);
            GameScreen.musicPlayer.setVolume(GameScreen.musicVolume);
            GameScreen.musicPlayer.play();
        }
        else {
            GameScreen.musicPlayer.stop();
        }
    }
    
    /**
     * Keys for the help and about pages (ids 78 and 79). 53 (MIDP number key 5), -5, -6 and -7
     * close the page: message2 and scrollLines are cleared and screenId goes back to returnState.
     * 50 and -1, or 56 and -2, move scrollOffset by one line with wrap-around; with 12 lines,
     * stepping up from 0 gives 11. Before the first paint has wrapped the text, scrollLines is
     * null and these keys do nothing.
     */
    static void handleScrollKey(final int n) {
        switch (n) {
            case 53: 
            case -7: 
            case -6: 
            case -5: {
                GameScreen.message2 = null;
                MenuScreen.scrollLines = null;
                GameScreen.screenId = MenuScreen.returnState;
                break;
            }
            case 50: 
            case -1: {
                if (MenuScreen.scrollLines == null) {
                    return;
                }
                if (--MenuScreen.scrollOffset < 0) {
                    MenuScreen.scrollOffset = MenuScreen.scrollLines.length - 1;
                }
                break;
            }
            case 56: 
            case -2: {
                if (MenuScreen.scrollLines == null) {
                    return;
                }
                if (++MenuScreen.scrollOffset > MenuScreen.scrollLines.length - 1) {
                    MenuScreen.scrollOffset = 0;
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Sends a key code to the handler for the current GameScreen.screenId. Keys on ids with no
     * case here, such as 7, 15 and 81, are dropped.
     */
    public void keyEvent(final int n) {
        switch (GameScreen.screenId) {
            case 78:
            case 79: {
                handleScrollKey(n);
                break;
            }
            case 122: {
                handleSaveSlotKey(n);
                break;
            }
            case 8: {
                handleExitKey(n);
                break;
            }
            case 21: {
                handleMenuKey(n);
                break;
            }
            case 80: {
                handleMusicKey(n);
                break;
            }
            case 0: {
                handleExitConfirmKey(n);
                break;
            }
            case 301: {
                // Exit page (id 301). -7 quits at once. 53, -5 and -6 first ask the platform to
                // open the fixed portal URL and then quit; a ConnectionNotFoundException is
                // ignored so the app still exits.
                switch (n) {
                    case -7: {
                        this.owner.exitApp();
                        return;
                    }
                    case -5:
                    case -6:
                    case 53: {
                        try {
                            ((MIDlet)this.owner.midlet).platformRequest("http://portal.example/more");
                        }
                        catch (ConnectionNotFoundException ex) {}
                        this.owner.exitApp();
                        return;
                    }
                    default: {
                        return;
                    }
                }
            }
            case 93: {
                handleTipKey(n);
                break;
            }
            case 77:
            case 82: {
                this.handleScrollCancel(n);
                break;
            }
        }
    }
    
    /**
     * Slot picker (id 122). The up and left keys and the down and right keys cycle
     * GameScreen.saveSlot through 0 to 2 with wrap-around, and -7 returns to the menu (id 21) with
     * slot 0 selected. A confirm key loads a slot only when its label is non-empty, by setting
     * owner.nextScreen to 10; an empty slot shows a message instead. The labels come from
     * loadSaves, which menu entry 1 calls before opening this page.
     */
    void handleSaveSlotKey(final int n) {
        final int n2 = 3;
        switch (n) {
            case -7: {
                GameScreen.saveSlot = 0;
                GameScreen.screenId = 21;
                break;
            }
            case -3:
            case -1:
            case 50:
            case 52: {
                if (--GameScreen.saveSlot < 0) {
                    GameScreen.saveSlot = n2 - 1;
                }
                break;
            }
            case -2:
            case -4:
            case 54:
            case 56: {
                if (++GameScreen.saveSlot >= n2) {
                    GameScreen.saveSlot = 0;
                }
                break;
            }
            case 53:
            case -5:
            case -6: {
                // GameScreen.labels must already be filled for all three slots; loadSaves sets
                // each one to at least "".
                if (!GameScreen.labels[GameScreen.saveSlot].equals("")) {
                    this.owner.nextScreen = 10;
                }
                else {
                    GameScreen.showMessageQueue("没有记录", null);
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Used for the intro (77) and credits (82) scrolls. A scrollPos of -9999 hides the text,
     * because drawing needs scrollPos above -900, and it also meets the end test on the next
     * paint. That paint then finishes the scroll and picks the next screen just as a scroll that
     * ran out would.
     */
    void handleScrollCancel(final int n) {
        switch (n) {
            case 53:
            case -7:
            case -6:
            case -5: {
                this.scrollPos = -9999;
            }
            default: {}
        }
    }
    
    /**
     * In phase 5 any key starts the menu animation by entering phase 0. In phases 0 to 3 and 6
     * keys are ignored, so only phase 4 acts. There, confirm keys run the entry at menuIndex, and
     * the up/left or down/right keys move menuIndex with wrap-around over menuCount entries.
     */
    void handleMenuKey(final int n) {
        if (this.subState == 5) {
            this.subState = 0;
            this.animStep = 0;
            return;
        }
        if (this.subState != 4) {
            return;
        }
        switch (n) {
            case 53:
            case -6:
            case -5: {
                switch (this.menuIndex) {
                    case 0: {
                        // A new game always starts in slot 0 with turnCounter reset, then hands
                        // over through owner.nextScreen 0.
                        GameScreen.saveSlot = 0;
                        this.loadSaves();
                        GameScreen.turnCounter = 0;
                        this.owner.nextScreen = 0;
                        break;
                    }
                    case 1: {
                        // The labels are refreshed before the picker opens, so drawSaveSlots and
                        // handleSaveSlotKey see the stored text.
                        this.loadSaves();
                        GameScreen.screenId = 122;
                        GameScreen.saveSlot = 0;
                        break;
                    }
                    case 2: {
                        // Two-step confirm. The first press shows a question through
                        // GameScreen.startMessageScene. handleExitKey later sets confirmed and
                        // calls this method again with the same key, so the else branch runs with
                        // menuIndex unchanged. confirmed is cleared before acting, so the next
                        // visit asks again.
                        if (!GameScreen.confirmed) {
                            GameScreen.startMessageScene("是否连接网络，并退出游戏？");
                        }
                        else {
                            GameScreen.confirmed = false;
                            try {
                                ((MIDlet)this.owner.midlet).platformRequest("http://portal.example/more");
                            }
                            catch (ConnectionNotFoundException ex) {}
                            this.owner.exitApp();
                        }
                        break;
                    }
                    case 3: {
                        // Opens the music options and passes the current screen id as the page to
                        // return to.
                        openSubMenu(GameScreen.screenId);
                        break;
                    }
                    case 4: {
                        openHelp(this.owner);
                        break;
                    }
                    case 5: {
                        this.openAbout(this.owner);
                        break;
                    }
                    case 6: {
                        // Same two-step confirm as entry 2; once confirmed, it moves to the exit
                        // page instead of opening the URL directly.
                        if (!GameScreen.confirmed) {
                            GameScreen.startMessageScene("是否退出游戏？");
                        }
                        else {
                            GameScreen.confirmed = false;
                            this.openExitPrompt();
                        }
                        break;
                    }
                    default: {}
                }
                break;
            }
            case 50:
            case 52:
            case -3:
            case -1: {
                --this.menuIndex;
                if (this.menuIndex < 0) {
                    this.menuIndex = this.menuCount - 1;
                }
                break;
            }
            case 56:
            case 54:
            case -2:
            case -4: {
                ++this.menuIndex;
                if (this.menuIndex >= this.menuCount) {
                    this.menuIndex = 0;
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Returns whether the store for the current saveSlot holds any record, and refreshes
     * GameScreen.labels along the way. Each store recordPrefix + "Game" + i is opened
     * (openRecordStore with true creates it when absent) and closed, and array[i] becomes 1 when
     * the store has records. The three labels are then read as UTF strings from the "save" store.
     * If saveSlot is outside 0 to 2, or any store call throws, the outer catch returns false.
     */
    boolean loadSaves() {
        try {
            final int slotCount = 3;
            final int[] array = { 0, 0, 0 };
            RecordStore recordStore = RecordStore.openRecordStore(GameCanvas.recordPrefix + "Game" + 0, true);
            // Each store is closed exactly once: in this branch when it has records, or in the
            // following one when it is empty.
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                recordStore = null;
                ++array[0];
            }
            if (array[0] == 0) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            recordStore = RecordStore.openRecordStore(GameCanvas.recordPrefix + "Game" + 1, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                recordStore = null;
                ++array[1];
            }
            if (array[1] == 0) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            recordStore = RecordStore.openRecordStore(GameCanvas.recordPrefix + "Game" + 2, true);
            if (recordStore.getNumRecords() > 0) {
                recordStore.closeRecordStore();
                recordStore = null;
                ++array[2];
            }
            if (array[2] == 0) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            // Labels are cleared first, so a failed read never leaves text from an earlier load.
            for (byte i = 0; i < slotCount; ++i) {
                GameScreen.labels[i] = "";
            }
            recordStore = RecordStore.openRecordStore(GameCanvas.recordPrefix + "save", true);
            try {
                // RMS record ids start at 1, so this reads the store's first record. If it is
                // missing or shorter than three strings, the inner catch closes the store and the
                // unread labels stay "".
                final byte[] record = recordStore.getRecord(1);
                final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
                for (byte i = 0; i < slotCount; ++i) {
                    GameScreen.labels[i] = dataInputStream.readUTF();
                }
                recordStore.closeRecordStore();
                recordStore = null;
            }
            catch (Exception ex2) {
                recordStore.closeRecordStore();
                recordStore = null;
            }
            if (array[GameScreen.saveSlot] != 1) {
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }
    
    public void keyPressed(final int n) {
    }
    
    /**
     * Credits scroll for ids 81 and 82, driven only by paint, not update. After the curtain,
     * /credits is loaded once into scrollLines, wrapped to the screen width minus 10, and moved up
     * 2 px per paint from the bottom edge. When it ends, scrollLines is cleared and
     * owner.nextScreen is set to 1 with pendingScreen 21.
     */
    void drawCreditsScroll(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        final int height = GameCanvas.font.getHeight();
        final int textWidth = this.owner.getWidth() - 10;
        // columns rounds width / 10 up, so the stripes cover the whole width: 240 gives 24 and 245
        // gives 25.
        int columns = this.owner.getWidth() / 10;
        if (this.owner.getWidth() % 10 != 0) {
            ++columns;
        }
        final int top = 5;
        // opening curtain: shrinking black stripes before the text scrolls
        if (this.fadeTicks >= 0) {
            for (int i = 0; i < columns; ++i) {
                graphics.fillRect(i * 10, 0, this.fadeTicks, top);
            }
            // Counting down from 10 to -1 takes 11 curtain paints, with the stripes shrinking from
            // 10 px wide to nothing, before the text appears.
            --this.fadeTicks;
            return;
        }
        final int clipHeight = this.owner.getHeight() - top;
        if (MenuScreen.scrollLines == null) {
            // Wrapping is measured with the width of a sample glyph from GameCanvas.font, as on
            // the other text pages.
            MenuScreen.scrollLines = ImageUtil.wrapText(this.owner.loadText("/credits"), textWidth, GameScreen.canvas, GameCanvas.font.stringWidth("\u4e00"));
            MenuScreen.scrollOffset = 0;
            // The text starts at the bottom edge, so the first line rises into view.
            this.scrollPos = this.owner.getHeight();
        }
        // With textWidth equal to the width minus 10, this is a 5-px left margin.
        final int left = this.owner.getWidth() - textWidth >> 1;
        if (this.scrollPos > -900) {
            graphics.setClip(0, top, this.owner.getWidth(), clipHeight);
            graphics.setColor(255, 255, 255);
            for (int i = 0; i < MenuScreen.scrollLines.length; ++i) {
                // A line is drawn only when its y is above top - height and below the screen
                // height + height. With a 16-px font and top 5, a line at y -10 is drawn and
                // clipped, and one at -11 is skipped.
                if (this.scrollPos + i * height > top - height && this.scrollPos + i * height < this.owner.getHeight() + height) {
                    graphics.drawString(MenuScreen.scrollLines[MenuScreen.scrollOffset + i], left, this.scrollPos + i * height, 0);
                }
            }
            graphics.setClip(0, 0, this.owner.getWidth(), this.owner.getHeight());
        }
        this.scrollPos -= 2;
        // The scroll ends once the last line is above top. With 20 lines of 16 px on a 320-px
        // screen, scrollPos runs 320, 318, and so on, and ends after reaching -316, below 5 - 320
        // = -315, which takes 318 paints.
        if (this.scrollPos < top - MenuScreen.scrollLines.length * height) {
            MenuScreen.scrollLines = null;
            this.owner.nextScreen = 1;
            this.owner.pendingScreen = 21;
        }
        GameScreen.drawEdgeArrows(graphics, true, true);
        graphics.setColor(color);
    }
    
    /**
     * Same curtain and scroll as drawCreditsScroll, but the text is pageText set by openIntroText.
     * When it ends, pageText is cleared too and owner.nextScreen becomes 0, with no pendingScreen.
     */
    void drawIntroText(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        final int height = GameCanvas.font.getHeight();
        final int textWidth = this.owner.getWidth() - 10;
        int columns = this.owner.getWidth() / 10;
        if (this.owner.getWidth() % 10 != 0) {
            ++columns;
        }
        final int top = 5;
        if (this.fadeTicks >= 0) {
            for (int i = 0; i < columns; ++i) {
                graphics.fillRect(i * 10, 0, this.fadeTicks, top);
            }
            --this.fadeTicks;
            return;
        }
        final int clipHeight = this.owner.getHeight() - top;
        if (MenuScreen.scrollLines == null) {
            MenuScreen.scrollLines = ImageUtil.wrapText(this.pageText, textWidth, GameScreen.canvas, GameCanvas.font.stringWidth("\u4e00"));
            MenuScreen.scrollOffset = 0;
            this.scrollPos = this.owner.getHeight();
        }
        final int left = this.owner.getWidth() - textWidth >> 1;
        if (this.scrollPos > -900) {
            graphics.setClip(0, top, this.owner.getWidth(), clipHeight);
            graphics.setColor(255, 255, 255);
            for (int i = 0; i < MenuScreen.scrollLines.length; ++i) {
                if (this.scrollPos + i * height > top - height && this.scrollPos + i * height < this.owner.getHeight() + height) {
                    graphics.drawString(MenuScreen.scrollLines[MenuScreen.scrollOffset + i], left, this.scrollPos + i * height, 0);
                }
            }
            graphics.setClip(0, 0, this.owner.getWidth(), this.owner.getHeight());
        }
        this.scrollPos -= 2;
        if (this.scrollPos < top - MenuScreen.scrollLines.length * height) {
            MenuScreen.scrollLines = null;
            this.pageText = null;
            this.owner.nextScreen = 0;
        }
        GameScreen.drawEdgeArrows(graphics, true, true);
        graphics.setColor(color);
    }
    
    /**
     * Saves the current screen id in returnState, copies the whole help text into message2, and
     * switches to page 78 with fadeStepA 1 so drawHelpPage grows the panel from one fifth.
     * drawHelpPage drops message2's first character, so the first character of the help text is
     * never shown.
     */
    static void openHelp(final GameCanvas gameCanvas) {
        MenuScreen.returnState = GameScreen.screenId;
        final String text = gameCanvas.loadText("help");
        GameScreen.message2 = text.substring(0, text.length());
        GameScreen.screenId = 78;
        MenuScreen.scrollLines = null;
        GameScreen.fadeStepA = 1;
    }
    
    void openAbout(final GameCanvas gameCanvas) {
        MenuScreen.returnState = GameScreen.screenId;
        final String text = gameCanvas.loadText("/tt");
        // the about text is the value of the "@about=" entry, up to the end of its line
        final int index = text.indexOf("=", text.indexOf("@about=", 0));
        GameScreen.message2 = text.substring(index + 1, text.indexOf("\r\n", index));
        GameScreen.screenId = 79;
        MenuScreen.scrollLines = null;
    }
    
    /**
     * Draws the help (78) and about (79) pages: a panel that grows over five paints, then the
     * wrapped text of message2 with scroll arrows. Either id draws the panel the same way.
     * fadeStepA scales both sides. On a 240x320 canvas panelWidth is 230, so fadeStepA 1 gives a
     * 46-px panel at x = 5 + (230 - 46) / 2 = 97, and 5 gives the full 230 at x 5. Text is drawn
     * only once fadeStepA reaches 5.
     */
    static void drawHelpPage(final Graphics graphics) {
        final int panelHeight = GameScreen.canvas.getHeight() - 10;
        final int panelWidth = GameScreen.canvas.getWidth() - 10;
        final int left = 5;
        final int top = 5;
        final int height = GameCanvas.font.getHeight();
        if (GameScreen.screenId == 78) {
            GameScreen.drawPanel(graphics, left + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5, panelHeight * GameScreen.fadeStepA / 5);
            GameScreen.drawPaper(graphics, left + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5, panelHeight * GameScreen.fadeStepA / 5);
            GameScreen.drawBorder(graphics, left + 15 + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + 36 + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5 - 30, panelHeight * GameScreen.fadeStepA / 5 - 51);
        }
        else {
            GameScreen.drawPanel(graphics, left + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5, panelHeight * GameScreen.fadeStepA / 5);
            GameScreen.drawPaper(graphics, left + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5, panelHeight * GameScreen.fadeStepA / 5);
            GameScreen.drawBorder(graphics, left + 15 + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + 36 + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5 - 30, panelHeight * GameScreen.fadeStepA / 5 - 51);
        }
        if (GameScreen.fadeStepA < 5) {
            ++GameScreen.fadeStepA;
        }
        if (MenuScreen.scrollLines == null) {
            final String text = GameScreen.message2;
            // The text is wrapped once per page to 40 px narrower than the panel, starting after
            // message2's first character.
            MenuScreen.scrollLines = ImageUtil.wrapText(text.substring(1, text.length()), panelWidth - 40, GameScreen.canvas, GameCanvas.font.stringWidth("\u4e00"));
            MenuScreen.scrollOffset = 0;
        }
        // The up arrow shows while lines lie above scrollOffset, and the down arrow until the last
        // line is at the top. Each moves one pixel every 6 ticks.
        if (MenuScreen.scrollOffset > 0) {
            ImageUtil.drawSprite(GameScreen.canvas, graphics, GameScreen.scrollArrowImage, left + (panelWidth - 14 >> 1), top + MenuScreen.tickCount / 6 % 2, 14, 8, 0);
        }
        if (MenuScreen.scrollOffset < MenuScreen.scrollLines.length - 1) {
            ImageUtil.drawSprite(GameScreen.canvas, graphics, GameScreen.scrollArrowImage, left + (panelWidth - 14 >> 1), top + panelHeight - 8 - MenuScreen.tickCount / 6 % 2, 14, 8, 1);
        }
        // On a 320-px canvas with a 16-px font, panelHeight is 310, rows = 259 / 16 - 1 = 15 and
        // spacing = 310 - 3 - 240 = 67, so row i is drawn at y 5 + 20 + 16i + 33.
        final int rows = (panelHeight - 51) / height - 1;
        final int spacing = panelHeight - 3 - rows * height;
        graphics.setColor(0);
        if (GameScreen.fadeStepA >= 5) {
            for (int i = 0; i < rows; ++i) {
                // Rows past the end are skipped when scrollOffset is near the last line.
                if (MenuScreen.scrollOffset + i < MenuScreen.scrollLines.length) {
                    ImageUtil.drawText(GameScreen.canvas, graphics, MenuScreen.scrollLines[MenuScreen.scrollOffset + i], left + 20, top + 20 + i * height + spacing / 2, 0, GameCanvas.font);
                }
            }
        }
        GameScreen.drawEdgeArrows(graphics, true, true);
    }
    
    /**
     * Draws the page for the current screenId. Id 80 draws the main menu first so the music
     * options sit on top of it.
     */
    public void paint(final Graphics graphics) {
        switch (GameScreen.screenId) {
            case 7: {
                GameScreen.drawMessage(graphics);
                break;
            }
            case 8: {
                GameScreen.drawMessage(graphics);
                break;
            }
            case 122: {
                drawSaveSlots(graphics);
                break;
            }
            case 80: {
                drawMainMenu(graphics);
                drawMusicOptions(graphics);
                break;
            }
            case 78:
            case 79: {
                drawHelpPage(graphics);
                break;
            }
            case 77: {
                drawIntroText(graphics);
                break;
            }
            case 81:
            case 82: {
                drawCreditsScroll(graphics);
                break;
            }
            case 93: {
                drawTipScreen(graphics);
                break;
            }
            case 15: {
                // For id 15 a new GameScreen is built on each paint, only to draw the loading
                // screen.
                final GameScreen gameScreen = new GameScreen(this.owner);
                gameScreen.drawLoadingScreen(graphics);
                break;
            }
            case 0: {
                drawMusicPrompt(graphics);
                break;
            }
            case 21: {
                drawMainMenu(graphics);
                break;
            }
            case 301: {
                drawExitScreen(graphics);
                break;
            }
            default: {}
        }
    }
    
    /**
     * Save-slot page. Each of the three slot boxes is 3 lines + 4 px tall, and they are 3 lines +
     * 8 px apart, starting 39 px below the panel top. With a 16-px font the panel is 61 + 144 + 15
     * = 220 px and the slots sit at 39, 95 and 151. The selected slot is filled in. A null or
     * empty label shows a placeholder, and slot 2 has its own placeholder text.
     */
    static void drawSaveSlots(final Graphics graphics) {
        GameScreen.drawBackdrop(graphics);
        final int color = graphics.getColor();
        final int width = GameScreen.canvas.getWidth();
        final int height = GameScreen.canvas.getHeight();
        final int panelWidth = 176;
        final int lineHeight = GameCanvas.font.getHeight();
        final int panelHeight = 61 + lineHeight * 9 + 15;
        GameScreen.drawPanel(graphics, (width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight);
        GameScreen.drawStatLabel(graphics, "\u8bb0\u5f55", (width - 24) / 2, (height - panelHeight) / 2 + 9 + 3);
        GameScreen.drawPaper(graphics, (width - panelWidth) / 2, (height - panelHeight) / 2, panelWidth, panelHeight);
        int slotY = (height - panelHeight) / 2 + 39;
        for (byte slot = 0; slot < 3; ++slot) {
            GameScreen.drawBorder(graphics, (width - panelWidth) / 2 + 15, slotY, panelWidth - 30, lineHeight * 3 + 4);
            if (slot == GameScreen.saveSlot) {
                graphics.setColor(9922892);
                graphics.fillRect((width - panelWidth) / 2 + 20, slotY + 2, panelWidth - 40, lineHeight * 3);
            }
            graphics.setColor(16773768);
            if (GameScreen.labels[slot] == null || GameScreen.labels[slot].equals("")) {
                graphics.setColor(255, 255, 255);
                if (slot == 2) {
                    graphics.drawString("\u81ea\u52a8\u5b58\u6863", (width - GameCanvas.font.stringWidth("\u81ea\u52a8\u5b58\u6863")) / 2, slotY + 2 + lineHeight, 0);
                }
                else {
                    graphics.drawString("\u7a7a", (width - GameCanvas.font.stringWidth("\u7a7a")) / 2, slotY + 2 + lineHeight, 0);
                }
                slotY += lineHeight * 3 + 8;
            }
            else {
                // A stored label is wrapped to the box width minus 40 and drawn one font line per
                // row from the top of its box.
                final String[] wrapText = ImageUtil.wrapText(GameScreen.labels[slot], panelWidth - 40, GameScreen.canvas, GameCanvas.font.stringWidth("一"));
                for (byte line = 0; line < wrapText.length; ++line) {
                    ImageUtil.drawText(GameScreen.canvas, graphics, wrapText[line], (width - panelWidth) / 2 + 20, slotY + 2 + line * lineHeight, 0, GameCanvas.font);
                }
                slotY += lineHeight * 3 + 8;
            }
        }
        graphics.setColor(color);
    }
    
    /**
     * Clears the screen and draws the menu phase chosen by subState. Phases 0 to 4 show guiAnim
     * and the title image. Phase 5 shows the centred intro picture with particles and a blinking
     * prompt. Phase 6 runs the split-open itself, advancing animStep and switching to phase 5 from
     * inside paint.
     */
    void drawMainMenu(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(260);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        final int width = this.owner.getWidth();
        final int height = this.owner.getHeight();
        switch (this.subState) {
            case 0: {
                Animation.drawAnimation(this.guiAnim, graphics, width / 2, 240, 0, 0, false);
                graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 20, 0);
                break;
            }
            case 1: {
                Animation.drawAnimation(this.guiAnim, graphics, width / 2, 240, 0, 0, false);
                graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 20, 0);
                break;
            }
            case 2: {
                Animation.drawAnimation(this.guiAnim, graphics, width / 2, this.animStep, 0, 0, false);
                // In phase 2, guiAnim is drawn at y = animStep as that falls from 240 toward 100.
                // The title rises from y 20 by half the distance covered and stops at 0: animStep
                // 220 gives 20 - 10 = 10, and from 200 down it stays at 0.
                if ((240 - this.animStep) / 2 < 20) {
                    graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 20 - (240 - this.animStep) / 2, 0);
                }
                else {
                    graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 0, 0);
                }
                break;
            }
            case 3: {
                // In phase 3, sequence 1 of guiAnim shows one frame per 7 steps of animStep and
                // then holds its last frame, while the panel image is revealed animStep px wide.
                if (this.animStep / 7 < Animation.getFrameCount(this.guiAnim, 1)) {
                    Animation.drawAnimation(this.guiAnim, graphics, width / 2, 100, 1, this.animStep / 7, false);
                }
                else {
                    Animation.drawAnimation(this.guiAnim, graphics, width / 2, 100, 1, Animation.getFrameCount(this.guiAnim, 1) - 1, false);
                }
                graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 0, 0);
                // This clamp writes back to animStep. A value of 173 makes the next
                // animateSlideOut call switch to phase 4.
                if (this.animStep >= 173) {
                    this.animStep = 173;
                }
                ImageUtil.drawRegion(graphics, this.panelImage, 0, 0, this.animStep, 55, 0, (width - 173) / 2 + 18, 251, 0);
                ImageUtil.drawRegion(graphics, this.menuTextImage, 0, this.menuIndex * 30, 101, 30, 0, (this.owner.getWidth() - 101) / 2, 276, 0);
                // The two arrows sit either side of the entry label and shift 2 px outward
                // whenever arrowAnim / 4 is odd.
                ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, 11, 12, 0, (this.owner.getWidth() - 101) / 2 - 23 - this.arrowAnim / 4 % 2 * 2, 285, 0);
                ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, 11, 12, 2, (this.owner.getWidth() - 101) / 2 + 101 + 15 + this.arrowAnim / 4 % 2 * 2, 285, 0);
                break;
            }
            case 4: {
                // Phase 4 shows the finished state of phase 3: the last animation frame, the whole
                // panel, and the label and arrows for menuIndex.
                Animation.drawAnimation(this.guiAnim, graphics, width / 2, 100, 1, Animation.getFrameCount(this.guiAnim, 1) - 1, false);
                graphics.drawImage(this.titleImage, (this.owner.getWidth() - this.titleImage.getWidth()) / 2, 0, 0);
                graphics.drawImage(this.panelImage, (width - 173) / 2 + 18, 251, 0);
                ImageUtil.drawRegion(graphics, this.menuTextImage, 0, this.menuIndex * 30, 101, 30, 0, (this.owner.getWidth() - 101) / 2, 276, 0);
                ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, 11, 12, 0, (this.owner.getWidth() - 101) / 2 - 23 - this.arrowAnim / 4 % 2 * 2, 285, 0);
                ImageUtil.drawRegion(graphics, this.arrowImage, 0, 0, 11, 12, 2, (this.owner.getWidth() - 101) / 2 + 101 + 15 + this.arrowAnim / 4 % 2 * 2, 285, 0);
                break;
            }
            case 5: {
                graphics.drawImage(this.introFrames[0], (width - this.introFrames[0].getWidth()) / 2, (height - this.introFrames[0].getHeight()) / 2, 0);
                // Particles are updated inside paint, so their movement is tied to the paint rate.
                for (byte b = 0; b < this.particles.length; ++b) {
                    if (this.particles[b].type == 1) {
                        graphics.drawImage(this.introFrames[1], this.particles[b].x - 12, this.particles[b].y, 0);
                    }
                    else if (this.particles[b].type == 2) {
                        graphics.drawImage(this.introFrames[2], this.particles[b].x - 12, this.particles[b].y, 0);
                    }
                    this.particles[b].update();
                }
                graphics.setClip(0, 0, width, height);
                final String s = "\u6309\u4efb\u610f\u952e\u5f00\u59cb\u6545\u4e8b\uff01";
                // The prompt blinks: it is shown for owner.drawCount remainders 4 to 7 out of 8,
                // and only while pressedKey is -1.
                if (this.owner.drawCount % 8 > 3 && this.pressedKey == -1) {
                    GameScreen.drawColoredLabel(graphics, s, (this.owner.getWidth() - GameCanvas.font.stringWidth(s)) / 2, this.owner.getHeight() * 4 / 5, 16777215, 0);
                }
                break;
            }
            case 6: {
                // n3 is the offset at which both halves of the picture stop. With width 240, n3 =
                // 84: the halves move in 15 px per paint (0, 15, up to 75, then clamped to 84).
                // Paints at 84 to 86 add a white centre line, 87 and 88 show the plain picture,
                // and the next paint resets animStep and enters phase 5.
                final int n3 = (width - 72) / 2;
                if (this.animStep < n3) {
                    ImageUtil.drawRegion(graphics, this.introFrames[0], 0, 0, this.introFrames[0].getWidth() / 2, this.introFrames[0].getHeight(), 0, this.animStep, (height - this.introFrames[0].getHeight()) / 2, 0);
                    ImageUtil.drawRegion(graphics, this.introFrames[0], this.introFrames[0].getWidth() / 2, 0, this.introFrames[0].getWidth() / 2, this.introFrames[0].getHeight(), 0, width - this.introFrames[0].getWidth() / 2 - this.animStep, (height - this.introFrames[0].getHeight()) / 2, 0);
                    this.animStep += 15;
                    if (this.animStep > n3) {
                        this.animStep = n3;
                    }
                }
                else if (this.animStep < n3 + 3) {
                    graphics.drawImage(this.introFrames[0], (width - this.introFrames[0].getWidth()) / 2, (height - this.introFrames[0].getHeight()) / 2, 0);
                    graphics.setColor(16777215);
                    graphics.drawLine(width / 2, (height - this.introFrames[0].getHeight()) / 2, width / 2, height - (height - this.introFrames[0].getHeight()) / 2);
                    ++this.animStep;
                }
                else if (this.animStep < n3 + 5) {
                    graphics.drawImage(this.introFrames[0], (width - this.introFrames[0].getWidth()) / 2, (height - this.introFrames[0].getHeight()) / 2, 0);
                    ++this.animStep;
                }
                else {
                    this.animStep = 0;
                    this.subState = 5;
                }
                break;
            }
            default: {}
        }
        graphics.setColor(color);
    }
    
    /**
     * Drops the animation, images, particles and shared scroll lines, and clears instance. The
     * next getInstance then builds a new MenuScreen, and loadMainMenu must run again before the
     * menu is drawn.
     */
    public void releaseInstance() {
        if (this.guiAnim != null) {
            Animation.release(this.guiAnim);
            this.guiAnim = null;
        }
        this.introFrames = null;
        this.particles = null;
        System.gc();
        this.arrowImage = null;
        this.panelImage = null;
        this.menuTextImage = null;
        this.menuTextBg = null;
        this.titleImage = null;
        MenuScreen.scrollLines = null;
        MenuScreen.instance = null;
        System.gc();
    }
    
    public void onHide() {
    }
    
    /**
     * Phase 1 lasts four updates (animStep 1 to 4), then sets animStep to 240, the starting height
     * for phase 2's slide.
     */
    void advanceIntroFade() {
        ++this.animStep;
        if (this.animStep >= 4) {
            this.animStep = 240;
            this.subState = 2;
        }
    }
    
    void startFadeIn() {
        this.subState = 1;
        this.animStep = 0;
    }
    
    /**
     * Advances the menu phase once per update. Case 3 has no break and falls into case 4, but
     * idleStep does nothing, so phase 3 only runs animateSlideOut. Phase 5 ends through a key
     * press, and phase 6 ends inside drawMainMenu.
     */
    void updateMenuAnim() {
        ++this.stateTicks;
        if (this.stateTicks > 1000) {
            this.stateTicks = 0;
        }
        switch (this.subState) {
            case 0: {
                this.startFadeIn();
                break;
            }
            case 1: {
                this.advanceIntroFade();
                break;
            }
            case 2: {
                this.animateSlideBack();
                break;
            }
            case 3: {
                this.animateSlideOut();
            }
            case 4: {
                this.idleStep();
                break;
            }
            case 5: {
                this.animateIntroSlide();
                break;
            }
            default: {}
        }
    }
    
    /**
     * During phase 5, animStep climbs 20 per update to at least 173 (0, 20, up to 180).
     * handleMenuKey sets it back to 0 when a key leaves phase 5.
     */
    private void animateIntroSlide() {
        if (this.animStep < 173) {
            this.animStep += 20;
        }
    }
    
    private void idleStep() {
    }
    
    /**
     * In phase 3, animStep steps 0, 20, up to 160, then 180, or stops at 173 when drawMainMenu
     * clamps it. The first update at 173 or more resets it and enters the interactive phase 4.
     */
    private void animateSlideOut() {
        if (this.animStep < 173) {
            this.animStep += 20;
        }
        else {
            this.animStep = 0;
            this.subState = 4;
        }
    }
    
    /**
     * From 240, animStep falls by 2 per update to 110 (65 updates), then by 1 to 100 (10 more),
     * which slows the slide near its end. The next update starts phase 3 from 0.
     */
    private void animateSlideBack() {
        if (this.animStep > 110) {
            this.animStep -= 2;
        }
        else if (this.animStep > 100) {
            --this.animStep;
        }
        else {
            this.subState = 3;
            this.animStep = 0;
        }
    }
    
    /**
     * Per-tick work for the current screen id. Id 80 advances GameScreen.frameTick, which bobs the
     * volume arrows in drawMusicOptions. The intro and credits scrolls have no case here because
     * paint moves them.
     */
    public void update() {
        ++MenuScreen.tickCount;
        if (MenuScreen.tickCount > 1000) {
            MenuScreen.tickCount = 0;
        }
        switch (GameScreen.screenId) {
            case 7: {
                GameScreen.updateTextStatic();
                break;
            }
            case 8: {
                GameScreen.waitForFade();
                break;
            }
            case 21: {
                this.updateMenuAnim();
                break;
            }
            case 93: {
                this.scrollTip();
                break;
            }
            case 80: {
                ++GameScreen.frameTick;
                if (GameScreen.frameTick > 1000) {
                    GameScreen.frameTick = 0;
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Music prompt for id 0: a centred question with three labels along the bottom left, right and
     * centre. The answer comes through handleExitConfirmKey.
     */
    void drawMusicPrompt(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        graphics.setColor(255, 255, 255);
        final int height = GameCanvas.font.getHeight();
        final String s = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
        graphics.drawString(s, this.owner.getWidth() - GameCanvas.font.stringWidth(s) >> 1, this.owner.getHeight() - height >> 1, 0);
        graphics.drawString("是", 0, this.owner.getHeight() - height, 0);
        final String s2 = "否";
        graphics.drawString(s2, this.owner.getWidth() - GameCanvas.font.stringWidth(s2), this.owner.getHeight() - height, 0);
        final String s3 = "默认否";
        graphics.drawString(s3, this.owner.getWidth() - GameCanvas.font.stringWidth(s3) >> 1, this.owner.getHeight() - height, 0);
    }
    
    void enterMainMenu() {
        this.loadMainMenu();
    }
    
    void returnToMenu() {
        this.enterMainMenu();
        this.subState = 6;
    }
    
    void resetState() {
        GameScreen.screenId = 0;
    }
    
    /**
     * Draws five volume bars whose fill depends on volume: bars at or below volume / 20 are
     * filled, the rest are outlined.
     */
    static void drawVolumeBars(final Graphics graphics, final int x, final int y, final int volume) {
        // Each 20 units of volume fill one bar, so 40 fills bars 1 and 2. Bar b is b*4 px tall and
        // offset b*6 px, with its top at y + (5 - b) * 4, so every bar bottom lines up at y +
        // 20.
        final int filled = volume / 20;
        final int barWidth = 4;
        final int color = graphics.getColor();
        for (byte b = 1; b < 6; ++b) {
            if (b <= filled) {
                graphics.setColor(16773768);
                graphics.fillRect(x + b * (barWidth - 1) * 2, y + (5 - b) * barWidth, barWidth, b * barWidth);
            }
            else {
                graphics.setColor(16773768);
                graphics.drawRect(x + b * (barWidth - 1) * 2, y + (5 - b) * barWidth, barWidth, b * barWidth);
            }
        }
        graphics.setColor(color);
    }
    
    /**
     * Music options box for id 80, drawn over the menu. It grows from one fifth like drawHelpPage,
     * then shows the volume row with bars (and arrows on both sides while that row is selected),
     * the return row, and a cursor. With a 16-px font the box is 140 x 62 px, centred on the
     * canvas.
     */
    static void drawMusicOptions(final Graphics graphics) {
        final int color = graphics.getColor();
        final int panelWidth = 140;
        final int height = GameCanvas.font.getHeight();
        final int panelHeight = height * 2 + 30;
        final int left = GameScreen.canvas.getWidth() - panelWidth >> 1;
        final int top = GameScreen.canvas.getHeight() - panelHeight >> 1;
        GameScreen.drawFrame(graphics, left + (panelWidth - panelWidth * GameScreen.fadeStepA / 5) / 2, top + (panelHeight - panelHeight * GameScreen.fadeStepA / 5) / 2, panelWidth * GameScreen.fadeStepA / 5, panelHeight * GameScreen.fadeStepA / 5);
        if (GameScreen.fadeStepA < 5) {
            ++GameScreen.fadeStepA;
        }
        if (GameScreen.fadeStepA >= 5) {
            int labelX = left + 20;
            GameScreen.drawColoredLabel(graphics, "\u97f3\u4e50", labelX, top + 13, 16773768, 547173);
            if (MenuScreen.optionIndex == 0) {
                // The two volume arrows move in opposite directions by one pixel every 5
                // frameTicks.
                ImageUtil.drawSprite(GameScreen.canvas, graphics, GameScreen.arrowImage, labelX + 50 + GameScreen.frameTick / 5 % 2, top + 13 + (20 - GameScreen.arrowImage.getHeight() >> 1), 8, 14, 0);
            }
            drawVolumeBars(graphics, labelX + 10 + 50, top + 14, GameScreen.musicVolume);
            if (MenuScreen.optionIndex == 0) {
                ImageUtil.drawSprite(GameScreen.canvas, graphics, GameScreen.arrowImage, labelX + 10 + 42 + 50 - GameScreen.frameTick / 5 % 2, top + 13 + (20 - GameScreen.arrowImage.getHeight() >> 1), 8, 14, 1);
            }
            GameScreen.drawColoredLabel(graphics, "\u8fd4\u56de", left + 20, top + 13 + height, 16773768, 547173);
            // The cursor is one font height lower for the return row than for the volume row.
            graphics.drawImage(GameScreen.cursorImage, left - 2, top + 14 + MenuScreen.optionIndex * height, 0);
        }
        GameScreen.drawEdgeArrows(graphics, true, true);
        graphics.setColor(color);
    }
    
    /**
     * Remembers fromScreen so handleMusicKey can return to it, selects the volume row, and
     * restarts the grow-in.
     */
    static void openSubMenu(final int fromScreen) {
        GameScreen.returnScreen = fromScreen;
        MenuScreen.optionIndex = 0;
        GameScreen.screenId = 80;
        GameScreen.fadeStepA = 1;
    }
    
    /**
     * Keys for the music options. 53, -5, -6 and -7 return to GameScreen.returnScreen from either
     * row. 50/-1 and 56/-2 switch rows with wrap-around. 54/-4 raise and 52/-3 lower the volume by
     * 20, only on row 0, clamped to 0 to maxVolume and applied at once. From 100, a raise gives
     * 120, which is clamped back to 100; from 20, a lower gives 0 and stops the player.
     */
    static void handleMusicKey(final int n) {
        switch (n) {
            case 53:
            case -7:
            case -6:
            case -5: {
                GameScreen.screenId = GameScreen.returnScreen;
                break;
            }
            case 50:
            case -1: {
                --MenuScreen.optionIndex;
                if (MenuScreen.optionIndex < 0) {
                    MenuScreen.optionIndex = 1;
                }
                break;
            }
            case 56:
            case -2: {
                ++MenuScreen.optionIndex;
                if (MenuScreen.optionIndex > 1) {
                    MenuScreen.optionIndex = 0;
                }
                break;
            }
            case 54:
            case -4: {
                if (MenuScreen.optionIndex == 0) {
                    GameScreen.musicVolume += 20;
                    if (GameScreen.musicVolume >= MenuScreen.maxVolume) {
                        GameScreen.musicVolume = (byte)MenuScreen.maxVolume;
                    }
                    if (GameScreen.musicVolume > 0) {
                        GameScreen.musicPlayer.setRepeat(-1);
                        GameScreen.musicPlayer.setVolume(GameScreen.musicVolume);
                        GameScreen.musicPlayer.play();
                    }
                    else {
                        GameScreen.musicPlayer.stop();
                    }
                }
                break;
            }
            case 52:
            case -3: {
                if (MenuScreen.optionIndex == 0) {
                    GameScreen.musicVolume -= 20;
                    if (GameScreen.musicVolume < 0) {
                        GameScreen.musicVolume = 0;
                    }
                    if (GameScreen.musicVolume > 0) {
                        GameScreen.musicPlayer.setRepeat(-1);
                        GameScreen.musicPlayer.setVolume(GameScreen.musicVolume);
                        GameScreen.musicPlayer.play();
                    }
                    else {
                        GameScreen.musicPlayer.stop();
                    }
                }
                break;
            }
            default: {}
        }
    }
    
    /**
     * Answers the music prompt on id 0. -6 turns music on at volume 40, two bars, while 53, -5 and
     * -7 turn it off. Both then load the main menu, whose loadMainMenu starts or stops playback
     * from this value.
     */
    void handleExitConfirmKey(final int n) {
        switch (n) {
            case 53:
            case -5:
            case -7: {
                GameScreen.musicVolume = 0;
                this.enterMainMenu();
                break;
            }
            case -6: {
                GameScreen.musicVolume = 40;
                this.enterMainMenu();
                break;
            }
            default: {}
        }
    }
    
    /**
     * Opens the credits on id 82 with a 10-paint curtain. The scrollPos of 0 is replaced by the
     * screen height when drawCreditsScroll first wraps the text.
     */
    void openCredits() {
        GameScreen.screenId = 82;
        MenuScreen.scrollLines = null;
        this.scrollPos = 0;
        this.fadeTicks = 10;
    }
    
    void openTitle() {
        GameScreen.screenId = 1;
        MenuScreen.scrollLines = null;
        this.scrollPos = 0;
        this.fadeTicks = 10;
    }
    
    /**
     * Loads /intro, drops its first character and stores it as pageText. drawIntroText wraps it on
     * its first paint after the curtain.
     */
    void openIntroText(final GameCanvas gameCanvas) {
        this.pageText = gameCanvas.loadText("/intro");
        this.pageText = this.pageText.substring(1, this.pageText.length());
        GameScreen.screenId = 77;
        MenuScreen.scrollLines = null;
        this.scrollPos = 0;
        this.fadeTicks = 10;
    }
    
    void openTip() {
        // One random index picks both the link and the body, so tipLinks and tipBodies must be at
        // least as long as tipNames.
        final int tip = ImageUtil.randomIndex(GameScreen.random, MenuScreen.tipNames.length);
        this.textScrollY = this.owner.getHeight();
        this.linkUrl = MenuScreen.tipLinks[tip];
        this.wrappedLines = ImageUtil.wrapText(MenuScreen.tipBodies[tip], this.owner.getWidth() - 10, GameScreen.canvas, GameCanvas.font.stringWidth("一"));
        GameScreen.screenId = 93;
    }
    
    /**
     * Draws every tip line from textScrollY, then blacks out the top 60 px and the bottom font
     * row. The lines are therefore seen only in the band between, under the two bottom labels that
     * handleTipKey answers.
     */
    void drawTipScreen(final Graphics graphics) {
        final int color = graphics.getColor();
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        graphics.setColor(255, 255, 255);
        final int height = GameCanvas.font.getHeight();
        for (int i = 0; i < this.wrappedLines.length; ++i) {
            graphics.drawString(this.wrappedLines[i], 5, this.textScrollY + i * height, 0);
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), 60);
        graphics.fillRect(0, this.owner.getHeight() - height, this.owner.getWidth(), height);
        graphics.setColor(255, 255, 255);
        graphics.drawString("去看看", 0, this.owner.getHeight() - height, 0);
        graphics.drawString("退出", this.owner.getWidth() - GameCanvas.font.stringWidth("退出"), this.owner.getHeight() - height, 0);
        graphics.setColor(color);
    }
    
    /**
     * The tip text rises one pixel per update and restarts at the bottom once the last line has
     * passed above y 60. With 5 lines of 16 px, it restarts when textScrollY drops below -20.
     */
    void scrollTip() {
        --this.textScrollY;
        final int height = GameCanvas.font.getHeight();
        if (this.textScrollY < 60 - this.wrappedLines.length * height) {
            this.textScrollY = this.owner.getHeight();
        }
    }
    
    /**
     * Confirm keys call exitApp and then ask the platform to open linkUrl; -7 only exits.
     * Exceptions from each call are caught on their own, so a failing exitApp does not skip the
     * platform request.
     */
    void handleTipKey(final int n) {
        switch (n) {
            case 53:
            case -5:
            case -6: {
                try {
                    this.owner.exitApp();
                }
                catch (Exception ex) {}
                try {
                    ((MIDlet)this.owner.midlet).platformRequest(this.linkUrl);
                }
                catch (ConnectionNotFoundException ex2) {}
                break;
            }
            case -7: {
                try {
                    this.owner.exitApp();
                }
                catch (Exception ex3) {}
                break;
            }
            default: {}
        }
    }
    
    /**
     * Clears the shared lines so drawExitScreen wraps its own message on its first paint.
     */
    void openExitPrompt() {
        MenuScreen.scrollLines = null;
        GameScreen.screenId = 301;
    }
    
    /**
     * On its first paint, wraps the message into scrollLines and loads /g/exit.png, then keeps
     * both. Each paint draws the image centred, two bottom labels, and the lines centred one by
     * one with the block centred vertically. For example, 3 lines of 16 px on a 320-px screen
     * start at y 136.
     */
    void drawExitScreen(final Graphics graphics) {
        if (MenuScreen.scrollLines == null) {
            MenuScreen.scrollLines = ImageUtil.wrapText("\u66f4\u591a\u7cbe\u5f69\u6e38\u620f& &\u5c3d\u5728\u6e38\u620f\u9891\u9053& &wap.portal.example", this.owner.getWidth() - 10, GameScreen.canvas, GameCanvas.font.stringWidth("一"));
            MenuScreen.scrollOffset = 0;
        }
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, this.owner.getWidth(), this.owner.getHeight());
        if (this.exitImage == null) {
            new ImageUtil();
            this.exitImage = ImageUtil.loadImage(this.exitImage, "/g/exit.png");
        }
        graphics.drawImage(this.exitImage, (this.owner.getWidth() - this.exitImage.getWidth()) / 2, (this.owner.getHeight() - this.exitImage.getHeight()) / 2, 0);
        graphics.setColor(255, 255, 255);
        graphics.drawString("确定", 0, this.owner.getHeight() - GameCanvas.font.getHeight(), 0);
        graphics.drawString("退出", this.owner.getWidth() - GameCanvas.font.stringWidth("退出"), this.owner.getHeight() - GameCanvas.font.getHeight(), 0);
        final int top = (this.owner.getHeight() - GameCanvas.font.getHeight() * MenuScreen.scrollLines.length) / 2;
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < MenuScreen.scrollLines.length; ++i) {
            graphics.drawString(MenuScreen.scrollLines[i], (this.owner.getWidth() - GameCanvas.font.stringWidth(MenuScreen.scrollLines[i])) / 2, top + i * GameCanvas.font.getHeight(), 0);
        }
    }
    
    /**
     * Answers the question raised by menu entries 2 and 6 on id 8. Either answer restores screenId
     * from GameScreen.currentKey. A confirm key also sets confirmed and passes the same key back
     * to handleMenuKey, so the chosen entry runs its confirmed branch; -7 only clears confirmed.
     */
    void handleExitKey(final int n) {
        switch (n) {
            case 53:
            case -5:
            case -6: {
                GameScreen.screenId = GameScreen.currentKey;
                GameScreen.confirmed = true;
                this.handleMenuKey(n);
                break;
            }
            case -7: {
                GameScreen.screenId = GameScreen.currentKey;
                GameScreen.confirmed = false;
                break;
            }
            default: {}
        }
    }
    
    static {
        // Static defaults. Statics other than instance and scrollLines, such as tickCount,
        // optionIndex and returnState, keep their values across instances, because releaseInstance
        // clears only those two.
        MenuScreen.maxVolume = 100;
        MenuScreen.tipNames = null;
        MenuScreen.tipLinks = null;
        MenuScreen.tipBodies = null;
        MenuScreen.instance = null;
        MenuScreen.tickCount = 0;
        MenuScreen.scrollLines = null;
        MenuScreen.optionIndex = 0;
        MenuScreen.returnState = 0;
    }
}
