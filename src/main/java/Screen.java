import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game as GameCanvas drives it: ticked and painted each frame, handed key
 * presses and releases, told when it is shown and hidden, and released when it is left for good.
 */
public interface Screen {
	void update();

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void keyEvent(int keyCode);

	void onShow();

	void onHide();

	void releaseInstance();
}
