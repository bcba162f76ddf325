import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader extends Thread {
	void loadData(GameCanvas a0) {}
	void loadFinal(GameCanvas a0) {}
	void loadFonts() {}
	void loadItems(GameCanvas a0) {}
	void loadMaps(GameCanvas a0) {}
	void loadMenus(GameCanvas a0) {}
	void loadScripts(GameCanvas a0) {}
	void loadSounds(GameCanvas a0) {}
	void loadSprites(GameCanvas a0) {}
	void loadTiles(GameCanvas a0) {}

	ResourceLoader(GameCanvas owner) {
	}
}
