import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MusicPlayer {
	void play() {}
	void setRepeat(int a0) {}
	void setVolume(int a0) {}
	void stop() {}
}
