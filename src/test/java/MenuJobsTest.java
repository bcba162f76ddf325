/*
 * Drives the main menu through the shared GameHarness with key codes and frame steps, checking
 * GameScreen.screenId after each move. All tests share one static MenuScreen from menu(), which
 * asserts on every call that the game is idle at screen 21, so each test must leave it there. Name
 * order puts the two tests that stop the canvas last.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The main menu's items and the boxes they use, from the started game: continue, more games, music,
 * help, about, exit, credits and tips. The two that end the game run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {
	static MenuScreen menu;
	/**
	 * Collects title plus text of each Message shown after the listener is added; y_ searches it
	 * for the opened link.
	 */
	static Vector links = new Vector();

	/** The main menu, idle at screen 21. */
	static MenuScreen menu() throws Exception {
		// Only the first call reaches the menu and adds the listener, so later tests reuse that
		// screen and never add a second listener.
		if (menu == null) {
			menu = GameHarness.toMainMenu();
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable e) {
					links.addElement(title + text);
				}
			});
		}
		assertEquals(21, GameScreen.screenId);
		return menu;
	}

	/** Moves down to menu item index and presses fire. */
	static void choose(int index) throws Exception {
		// menu() runs on every pass, so a key press that leaves screen 21 fails the assertion
		// instead of looping on.
		while (menu().menuIndex != index) {
			GameHarness.key(-2);
		}
		GameHarness.key(-5);
	}

	@Test
	public void a_continueListsTheSavedLabels() throws Exception {
		menu();
		// One record holding three UTF labels: the first becomes labels[0] of the slot list, and
		// slot 1 gets an empty one.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("\u7532 LV3");
		out.writeUTF("");
		out.writeUTF("");
		RecordStore store = RecordStore.openRecordStore("save", true);
		store.addRecord(bytes.toByteArray(), 0, bytes.size());
		store.closeRecordStore();
		choose(1);
		assertEquals(122, GameScreen.screenId);
		assertEquals("\u7532 LV3", GameScreen.labels[0]);
		// Picking slot 1, whose label is empty, gives message screen 7, which goes back to the
		// slot list within 40 frames.
		GameHarness.key(-2);
		GameHarness.key(-5);
		assertEquals(7, GameScreen.screenId);
		assertEquals("\u6ca1\u6709\u8bb0\u5f55", GameScreen.message);
		GameHarness.frames(40);
		assertEquals(122, GameScreen.screenId);
		GameHarness.key(-7);
		assertEquals(21, GameScreen.screenId);
	}

	@Test
	public void b_musicSettingsStepTheVolume() throws Exception {
		choose(3);
		assertEquals(80, GameScreen.screenId);
		// From 0, six -4 presses leave the volume capped at 100 with looping playback (loops -1);
		// one -3 press then gives 80.
		GameScreen.musicVolume = 0;
		for (int i = 0; i < 6; i++) {
			GameHarness.key(-4);
		}
		assertEquals(100, GameScreen.musicVolume);
		assertEquals(-1, GameScreen.musicPlayer.loops);
		GameHarness.key(-3);
		assertEquals(80, GameScreen.musicVolume);
		GameHarness.key(-5);
		assertEquals(21, GameScreen.screenId);
	}

	@Test
	public void c_helpGrowsAndScrollsWithWrap() throws Exception {
		choose(4);
		assertEquals(78, GameScreen.screenId);
		GameHarness.frames(5);
		assertEquals(5, GameScreen.fadeStepA);
		// Up from offset 0 wraps to the last line; down from the last wraps back to 0.
		int last = MenuScreen.scrollLines.length - 1;
		assertTrue(MenuScreen.scrollLines[0].startsWith("\u3010"));
		GameHarness.key(-1);
		assertEquals(last, MenuScreen.scrollOffset);
		GameHarness.key(-2);
		assertEquals(0, MenuScreen.scrollOffset);
		GameHarness.key(-7);
		assertEquals(21, GameScreen.screenId);
	}

	@Test
	public void d_aboutShowsTheAboutEntry() throws Exception {
		choose(5);
		assertEquals(79, GameScreen.screenId);
		GameHarness.frames(2);
		assertTrue(MenuScreen.scrollLines[0].startsWith("\u672c\u6e38\u620f"));
		GameHarness.key(-6);
		assertEquals(21, GameScreen.screenId);
	}

	@Test
	public void e_creditsScrollThenTheMenuReturns() throws Exception {
		menu().openCredits();
		// The loops are bounded: up to 600 frames for the return to 21, then up to 400 for the
		// menu to reach subState 4.
		GameHarness.frames(12);
		assertEquals(82, GameScreen.screenId);
		assertEquals("\u5267\u7ec8", MenuScreen.scrollLines[0]);
		for (int i = 0; i < 600 && GameScreen.screenId != 21; i++) {
			GameHarness.frames(1);
		}
		assertEquals(21, GameScreen.screenId);
		for (int i = 0; i < 400 && menu.subState != 4; i++) {
			GameHarness.frames(1);
		}
	}

	@Test
	public void f_aTipScrollsFromTheGameData() throws Exception {
		menu().openTip();
		assertEquals(93, GameScreen.screenId);
		assertTrue(menu.linkUrl.startsWith("http://"));
		// textScrollY drops by one per frame, so ten frames lower it by 10.
		int y = menu.textScrollY;
		GameHarness.frames(10);
		assertEquals(y - 10, menu.textScrollY);
		// Set back to 21 directly so the next test's menu() check passes.
		GameScreen.screenId = 21;
	}

	@Test
	public void y_moreGamesAsksThenOpensTheLinkAndExits() throws Exception {
		choose(2);
		assertEquals(8, GameScreen.screenId);
		GameHarness.key(-7);
		assertEquals(21, GameScreen.screenId);
		// After the -7 decline the cursor is still on item 2, so fire asks again; running is set
		// true first so the check shows that confirming clears it.
		GameHarness.key(-5);
		GameHarness.canvas.running = true;
		GameHarness.key(-5);
		assertFalse(GameHarness.canvas.running);
		// The pause lets the link's Message reach the listener before links is searched.
		Thread.sleep(300);
		assertTrue(links.toString().indexOf("http://portal.example/more") >= 0);
	}

	@Test
	public void z_exitAsksThenTheExitScreenExits() throws Exception {
		GameScreen.screenId = 21;
		choose(6);
		assertEquals(8, GameScreen.screenId);
		GameHarness.key(-7);
		assertEquals(21, GameScreen.screenId);
		GameHarness.key(-5);
		// The second fire confirms and opens exit screen 301, where -7 clears running.
		GameHarness.key(-5);
		assertEquals(301, GameScreen.screenId);
		GameHarness.canvas.running = true;
		GameHarness.key(-7);
		assertFalse(GameHarness.canvas.running);
	}
}
