/*
 * Plays a title and intro sequence as a phase state machine, then runs a blocking resource load.
 * update advances phase using the tick counters frameCounter and animTick, keyPressed moves it
 * past the title wait and the press-a-key stage, and paint draws what the current phase shows
 * using the images from loadImages. The shared GameScreen.screenId gates all three: 92 once images
 * are loaded, 15 freezes the intro and paints only GameScreen's loading screen, and 300, set after
 * the last phase, makes the next update run runLoadingSequence.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public class IntroScreen
		implements Screen {
	GameCanvas owner;
	/**
	 * Lazily created single instance; getInstance keeps returning it, ignoring later canvas
	 * arguments, until releaseInstance clears it.
	 */
	static IntroScreen instance = null;
	/**
	 * Ticks spent in the current phase; zeroed when a timed phase moves on, and set to 100 by a
	 * key in phase 0.
	 */
	int frameCounter = 0;
	/**
	 * Stage 0 to 6: 0 timed title, 1 title waiting for a key, 2 menu layout pause, 3 to 5 animated
	 * slots, 6 final still before loading.
	 */
	int phase = 0;
	Image backgroundImage;
	Image[] frameImages;
	Image subtitleImage;
	Image arrowImage;
	Image footerImage;
	Image subtitleTextImage;
	Image titleImage;
	Image menuImage1;
	Image menuImage2;
	Image menuImage3;
	Image selectorImage;
	/**
	 * Drives the slot animation in phases 3 to 5; wrapped to 0 after 1000 so it stays small.
	 */
	int animTick = 0;
	int idleCounter = 0;
	Player bgMusic = null;

	public static IntroScreen getInstance(GameCanvas canvas) {
		if (instance == null) {
			instance = new IntroScreen(canvas);
		}
		return instance;
	}

	public IntroScreen(GameCanvas canvas) {
		owner = canvas;
	}

	public void releaseInstance() {
		instance = null;
		System.gc();
	}

	public void loadImages() {
		titleImage = ImageUtil.loadImage(titleImage, "/mainmenu/t0.png");
		subtitleTextImage = ImageUtil.loadImage(subtitleTextImage, "/g/9.png");
		frameImages = new Image[3];
		frameImages[0] = ImageUtil.loadImage(frameImages[0], "/g/2.png");
		frameImages[1] = ImageUtil.loadImage(frameImages[1], "/g/3.png");
		frameImages[2] = ImageUtil.loadImage(frameImages[2], "/g/4.png");
		subtitleImage = ImageUtil.loadImage(subtitleImage, "/g/9.png");
		footerImage = ImageUtil.loadImage(footerImage, "/g/10.png");
		arrowImage = ImageUtil.loadImage(arrowImage, "/g/12.png");
		menuImage1 = ImageUtil.loadImage(menuImage1, "/g/6.png");
		menuImage2 = ImageUtil.loadImage(menuImage2, "/g/5.png");
		menuImage3 = ImageUtil.loadImage(menuImage3, "/g/8.png");
		selectorImage = ImageUtil.loadImage(selectorImage, "/g/7.png");

		phase = 0;
		GameScreen.reset();
		GameScreen.loadImages();

		// paint draws no phase while backgroundImage is null, so loading it last keeps phase
		// drawing from starting before the other images are assigned.
		backgroundImage = ImageUtil.loadImage(backgroundImage, "/g/bg.png");
		GameScreen.screenId = 92;
	}

	/**
	 * serviceRepaints makes the paint happen now, so progress shows while this thread is busy
	 * loading.
	 */
	static void repaintCanvas() {

		GameScreen.canvas.repaint();
		GameScreen.canvas.serviceRepaints();
	}

	// Keeps repainting until the loading progress reaches the end of the bar.
	void waitForFrame() {
		// The stop point is 203 on canvases 240 or more wide and shrinks by the shortfall below
		// 240, e.g. a 176-wide canvas gives 203 - 64 = 139, so repainting continues until progress
		// reaches 129.
		int i = 203;
		if (owner.getWidth() < 240) {
			i -= 240 - owner.getWidth();
		}
		while (owner.progress < i - 10) {
			repaintCanvas();
		}
	}

	void runLoadingSequence() {
		GameScreen.resetBanner(false);
		GameScreen.pendingState = 0;
		// Each loader step runs in this fixed order and is followed by adding 4 to owner.progress
		// and a forced repaint, so the bar moves before the next blocking load; the twelve steps
		// add 48 in all.
		ResourceLoader loader = new ResourceLoader(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.start();
		owner.progress += 4;
		repaintCanvas();
		loader.loadFonts();
		owner.progress += 4;
		repaintCanvas();
		loader.loadSprites(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadTiles(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadSounds(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadMenus(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadItems(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadMaps(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadData(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadScripts(owner);
		owner.progress += 4;
		repaintCanvas();
		loader.loadFinal(owner);
		owner.progress += 4;
		repaintCanvas();
		loader = null;
		waitForFrame();
	}

	public void update() {
		// The whole load runs inside this update call; only afterwards does owner switch to state
		// 1, mode 21.
		if (GameScreen.screenId == 300) {

			runLoadingSequence();
			owner.state = 1;
			owner.mode = 21;
			return;
		}
		if (GameScreen.screenId == 15) {
			return;
		}

		switch (phase) {
		case 0:
			// Phase 0 holds the title for 51 ticks; frameCounter is not reset because phase 1
			// zeroes it on every tick.
			frameCounter++;
			if (frameCounter <= 50) {
				break;
			}
			phase = 1;

			break;
		case 1:
			frameCounter = 0;
			break;
		case 2:
			// Phase 2 shows the menu layout for 21 ticks.
			frameCounter++;
			if (frameCounter <= 20) {
				break;
			}
			phase = 3;
			frameCounter = 0;
			break;
		case 3:
			// Phases 3, 4 and 5 each last 25 ticks while animTick keeps the slots cycling.
			animTick++;
			if (animTick > 1000) {
				animTick = 0;
			}
			frameCounter++;
			if (frameCounter >= 25) {
				phase = 4;
				frameCounter = 0;
			}

			break;
		case 4:
			animTick++;
			if (animTick > 1000) {
				animTick = 0;
			}
			frameCounter++;
			if (frameCounter >= 25) {
				phase = 5;
				frameCounter = 0;
			}

			break;
		case 5:
			animTick++;
			if (animTick > 1000) {
				animTick = 0;
			}
			frameCounter++;
			if (frameCounter >= 25) {
				phase = 6;
				frameCounter = 0;
			}

			break;
		case 6:
			// Phase 6 holds the final still for 26 ticks, then frees the images and hands off to
			// the loading sequence.
			frameCounter++;
			if (frameCounter > 25) {
				releaseImages();
				GameScreen.screenId = 300;
			}

			break;
		}

	}

	/**
	 * subtitleTextImage stays set; after this, paint returns at once because screenId is 300.
	 */
	void releaseImages() {
		backgroundImage = null;
		frameImages = null;
		titleImage = null;
		subtitleImage = null;
		arrowImage = null;
		footerImage = null;
		menuImage1 = null;
		menuImage2 = null;
		menuImage3 = null;
		selectorImage = null;
	}

	void paintExtra(Graphics g) {
	}

	void paintTitle(Graphics g) {
		int i = g.getColor();
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, owner.getWidth(), owner.getHeight());

		int j = owner.getHeight() - 50;

		// Title centred at the top, both subtitle images centred directly under it.
		g.drawImage(titleImage, (owner.getWidth() - titleImage.getWidth()) / 2, 0, 0);

		g.drawImage(subtitleTextImage, (owner.getWidth() - subtitleTextImage.getWidth()) / 2,
				titleImage.getHeight(), 0);

		g.drawImage(subtitleImage, (owner.getWidth() - subtitleImage.getWidth()) / 2, titleImage.getHeight(),
				0);
	}

	void paintMenu(Graphics g) {
		g.drawImage(backgroundImage, (owner.getWidth() - backgroundImage.getWidth()) / 2,
				(owner.getHeight() - backgroundImage.getHeight()) / 2, 0);

		// x is the centred background's left edge plus a fixed offset; y is (height - imageHeight)
		// >> 1 because - binds tighter than >>, e.g. height 320 and image 60 give 130.
		g.drawImage(subtitleImage, (owner.getWidth() - backgroundImage.getWidth()) / 2 + 43,
				owner.getHeight() - subtitleImage.getHeight() >> 1, 0);

		g.drawImage(menuImage1,
				(owner.getWidth() - backgroundImage.getWidth()) / 2 + 100, owner.getHeight() - menuImage1.getHeight() >> 1,
				0);

		g.drawImage(menuImage2,
				(owner.getWidth() - backgroundImage.getWidth()) / 2 + 100 + menuImage1.getWidth(),
				owner.getHeight() - menuImage2.getHeight() >> 1, 0);
	}

	public void paint(Graphics g) {
		if (GameScreen.screenId == 300) {
			return;
		}
		if (GameScreen.screenId == 15) {

			new GameScreen(owner).drawLoadingScreen(g);
			return;
		}

		g.setColor(0, 0, 0);
		g.fillRect(0, 0, owner.getWidth(), owner.getHeight());

		if (backgroundImage == null) {
			return;
		}
		switch (phase) {
		case 0:
			paintTitle(g);
			break;
		case 1:
			paintTitle(g);
			// Colour is still black from paintTitle, so this blanks a 50-pixel bottom strip for
			// the footer and the two 40x17 arrow areas in its corners.
			g.fillRect(0, owner.getHeight() - 50, owner.getWidth(), 50);

			g.drawImage(footerImage, owner.getWidth() - footerImage.getWidth() >> 1,
					owner.getHeight() - 50, 0);

			ImageUtil.drawFrame(owner, g, arrowImage, 0,
					owner.getHeight() - 17, 40, 17, 0);
			ImageUtil.drawFrame(owner, g, arrowImage,
					owner.getWidth() - 40, owner.getHeight() - 17, 40, 17, 1);

			break;
		case 2:
			paintMenu(g);
			break;
		case 3:

			g.drawImage(backgroundImage, (owner.getWidth() - backgroundImage.getWidth()) / 2,
					(owner.getHeight() - backgroundImage.getHeight()) / 2, 0);
			// Each slot shows frameImages[(animTick + k) / 3 % 3], changing every 3 ticks; k is 0,
			// 3 and 2 for the slots at +43, +95 and +147, so animTick 3 gives indices 1, 2, 1.
			int i = animTick / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 43,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			i = (animTick + 3) / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			i = (animTick + 2) / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95 + 52,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			break;
		case 4:

			g.drawImage(backgroundImage, (owner.getWidth() - backgroundImage.getWidth()) / 2,
					(owner.getHeight() - backgroundImage.getHeight()) / 2, 0);
			// Reuses the i declared under case 3, since switch cases share one scope. The slots
			// now settle one per phase: middle becomes subtitleImage here, right menuImage3 in
			// phase 5, left selectorImage in phase 6.
			i = animTick / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 43,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			i = (animTick + 3) / 3 % 3;
			g.drawImage(subtitleImage,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95,
					(owner.getHeight() - subtitleImage.getHeight() >> 1) - 10, 0);

			i = (animTick + 2) / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95 + 52,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			break;
		case 5:

			g.drawImage(backgroundImage, (owner.getWidth() - backgroundImage.getWidth()) / 2,
					(owner.getHeight() - backgroundImage.getHeight()) / 2, 0);
			i = animTick / 3 % 3;
			g.drawImage(frameImages[i],
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 43,
					(owner.getHeight() - frameImages[i].getHeight() >> 1) - 10, 0);

			g.drawImage(subtitleImage,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95,
					(owner.getHeight() - subtitleImage.getHeight() >> 1) - 10, 0);

			g.drawImage(menuImage3,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95 + 52,
					(owner.getHeight() - menuImage3.getHeight() >> 1) - 10, 0);

			break;
		case 6:
			g.drawImage(backgroundImage, (owner.getWidth() - backgroundImage.getWidth()) / 2,
					(owner.getHeight() - backgroundImage.getHeight()) / 2, 0);

			g.drawImage(selectorImage,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 43,
					(owner.getHeight() - selectorImage.getHeight() >> 1) - 10, 0);

			g.drawImage(subtitleImage,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95,
					(owner.getHeight() - subtitleImage.getHeight() >> 1) - 10, 0);

			g.drawImage(menuImage3,
					(owner.getWidth() - backgroundImage.getWidth()) / 2 + 95 + 52,
					(owner.getHeight() - menuImage3.getHeight() >> 1) - 10, 0);
		}

		// Screen 92 adds paintExtra's drawing on top of the phase.
		switch (GameScreen.screenId) {
		case 15:

			new GameScreen(owner).drawLoadingScreen(g);
			break;
		case 92:
			paintExtra(g); break;
		}
	}

	/**
	 * Shows the width by height region of image starting at (srcX, srcY) at (x, y): the clip
	 * limits drawing to the target and the image is shifted by the source offset, e.g. srcX 20
	 * puts image column 20 at x; the clip is then reset to the whole canvas.
	 */
	public void drawClipped(Graphics g, Image image, int x, int y, int srcX,
			int srcY, int width, int height) {
		g.setClip(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 0);
		g.setClip(0, 0, owner.getWidth(), owner.getHeight());
	}

	public void keyPressed(int keyCode) {
		if (GameScreen.screenId == 300) {
			return;
		}
		if (GameScreen.screenId == 15) {
			return;
		}

		switch (phase) {
		case 0:
			// Pushes the counter past 50 so the next update moves to phase 1.
			frameCounter = 100;
			break;
		case 1:
			switch (keyCode) {
			// These three keys go to phase 2 with no scene delay; -6 sets a delay of 40, selects
			// entry 3 of GameScreen.itemMenu and closes it first; other keys are ignored.
			case -7:
			case -5:
			case 53:
				GameScreen.sceneDelay = 0;
				phase = 2;
				break;
			case -6:
				GameScreen.sceneDelay = 40;
				GameScreen.itemMenu.select(3);
				GameScreen.itemMenu.close();
				phase = 2;
			}

		}

	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void keyEvent(int keyCode) {
	}
}
