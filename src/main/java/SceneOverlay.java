/**
 * A scene drawn in place of the battle background; while current is null the battle draws its
 * background image.
 */
public class SceneOverlay {
	static Object current;
}
