import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays the game's music through a javax.microedition.media Player. Where the device has no
 * audio, the player cannot be made and every call does nothing, so the game goes on silent.
 */
public class MusicPlayer {
	Player player;
	int loops = 1;

	MusicPlayer(String path) {
		try {
			InputStream in = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
		} catch (Throwable e) {
			player = null;
		}
	}

	/** How many times the music plays; -1 repeats it until stopped. */
	void setRepeat(int count) {
		loops = count;
	}

	/** Volume from 0 to 100. */
	void setVolume(int volume) {
		try {
			((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
		} catch (Throwable e) {
		}
	}

	void play() {
		try {
			player.stop();
			player.setLoopCount(loops);
			player.start();
		} catch (Throwable e) {
		}
	}

	void stop() {
		try {
			player.stop();
		} catch (Throwable e) {
		}
	}
}
