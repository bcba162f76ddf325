/*
 * Follows the start from the intro phases and loading to the music prompt and the main menu. Tests
 * run in name order on one canvas, each starting where the last stopped.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start, the intro and loading, the music prompt and the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
	@Test
	public void a_introPhasesSkipAndLoadingFillsTheBar() throws Exception {
		GameCanvas canvas = GameHarness.start();
		IntroScreen intro = (IntroScreen) canvas.screen;
		assertEquals(92, GameScreen.screenId);
		// Any key ends phase 0; in phase 1 an arrow key does nothing, and key 53 moves on.
		GameHarness.key(-1);
		GameHarness.frames(1);
		assertEquals("any key skips phase 0", 1, intro.phase);
		GameHarness.key(-1);
		GameHarness.frames(5);
		assertEquals("phase 1 waits for a soft key or 5", 1, intro.phase);
		GameHarness.key(53);
		assertEquals(2, intro.phase);
		// Bounded waits: up to 300 frames for phase 6, then up to 100 for the menu screen.
		for (int i = 0; i < 300 && intro.phase < 6; i++) {
			GameHarness.frames(1);
		}
		assertEquals(6, intro.phase);
		for (int i = 0; i < 100 && !(canvas.screen instanceof MenuScreen); i++) {
			GameHarness.frames(1);
		}
		assertTrue(canvas.progress >= 193);
		assertTrue("loading leads to the menu", canvas.screen instanceof MenuScreen);
		assertEquals("the music prompt", 0, GameScreen.screenId);
		assertNotNull(GameCanvas.font);
		assertNotNull(GameScreen.musicPlayer);
	}

	@Test
	public void b_musicPromptLeftSoftTurnsMusicOnAndOpensTheMenu() throws Exception {
		MenuScreen menu = (MenuScreen) GameHarness.canvas.screen;
		// The left soft key on the prompt sets volume 40 and opens the menu in subState 6.
		GameHarness.key(-6);
		assertEquals(40, GameScreen.musicVolume);
		assertEquals(21, GameScreen.screenId);
		assertEquals("the split opening", 6, menu.subState);
		for (int i = 0; i < 100 && menu.subState != 5; i++) {
			GameHarness.frames(1);
		}
		assertEquals("press any key", 5, menu.subState);
		GameHarness.key(-5);
		for (int i = 0; i < 400 && menu.subState != 4; i++) {
			GameHarness.frames(1);
		}
		assertEquals("the menu has slid in", 4, menu.subState);
	}

	@Test
	public void c_menuMovesAndWraps() throws Exception {
		MenuScreen menu = (MenuScreen) GameHarness.canvas.screen;
		assertEquals(0, menu.menuIndex);
		// From index 0, up wraps to 6, the last of seven; two downs go 6 to 0 to 1.
		GameHarness.key(-1);
		assertEquals("up from the first wraps to the last of seven", 6, menu.menuIndex);
		GameHarness.key(-2);
		GameHarness.key(-2);
		assertEquals(1, menu.menuIndex);
	}
}
