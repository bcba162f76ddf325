import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsAtTheIntro() throws Exception {
		GameCanvas canvas = GameHarness.start();
		System.out.println("size " + canvas.getWidth() + "x" + canvas.getHeight() + " screen " + canvas.screen + " id " + GameScreen.screenId);
	}
}
