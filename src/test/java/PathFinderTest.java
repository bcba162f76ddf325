import static org.junit.Assert.*;

import org.junit.Test;

public class PathFinderTest {
	/** Boots the game through its loading screen, then searches its loaded map with a 16x16 walker. */
	@Test
	public void findsPathsOnTheLoadedMap() throws Exception {
		GameCanvas canvas = GameHarness.start();
		for (int i = 0; i < 2000 && !(canvas.screen instanceof MenuScreen); i++) {
			if (i < 4) {
				GameHarness.key(-5);
			}
			GameHarness.frames(1);
		}
		GameScreen game = new GameScreen(canvas);
		ActiveTask walker = new ActiveTask();
		walker.anim = new Animation("/data/walker.ani");
		PathFinder finder = new PathFinder(game, walker);

		// From the left room to the right one: the wall in column 6 is open only at row 5.
		int[][] path = finder.findPath(1, 1, 8, 1);
		assertArrayEquals(new int[] { 8, 1 }, path[0]);
		int x = 1, y = 1;
		boolean throughGap = false;
		for (int i = path.length - 1; i >= 0; i--) {
			assertEquals(1, Math.abs(path[i][0] - x) + Math.abs(path[i][1] - y));
			x = path[i][0];
			y = path[i][1];
			assertEquals(0, game.map.cells[x][y]);
			throughGap |= x == 6 && y == 5;
		}
		assertTrue(throughGap);

		assertEquals(0, finder.findPath(3, 3, 3, 3).length);
		// (10, 8) is walled in on every side.
		assertNull(finder.findPath(1, 1, 10, 8));

		// In an open room of the same size the way to (10, 1) is straight: route costs past eight
		// steps must still order the search.
		String[][] open = new String[10][];
		for (int r = 0; r < open.length; r++) {
			open[r] = new String[] { r == 0 || r == 9 ? "111111111111" : "100000000001" };
		}
		game.map = new GameMap(open);
		assertEquals(9, new PathFinder(game, walker).findPath(1, 1, 10, 1).length);
	}
}
