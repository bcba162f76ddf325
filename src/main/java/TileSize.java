/**
 * Pixel size of one map cell, set by ResourceLoader.loadTiles.
 */
public class TileSize {
	static int height;
	static int width;
}
