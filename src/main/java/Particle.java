/**
 * One petal of the main menu's "press any key" screen: type 1 or 2 picks its image, and it drifts
 * down from the top and starts again above the screen once it has fallen past the bottom.
 */
public class Particle {
	int type;
	int x;
	int y;
	int speed;

	Particle() {
		restart();
		y = ImageUtil.randomInt(GameScreen.random, GameScreen.canvas.getHeight());
	}

	void restart() {
		type = 1 + ImageUtil.randomInt(GameScreen.random, 2);
		x = ImageUtil.randomInt(GameScreen.random, GameScreen.canvas.getWidth());
		y = -24;
		speed = 2 + ImageUtil.randomInt(GameScreen.random, 3);
	}

	void update() {
		y += speed;
		x += y / 16 % 2 == 0 ? 1 : -1;
		if (y > GameScreen.canvas.getHeight()) {
			restart();
		}
	}
}
