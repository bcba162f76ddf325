/**
 * A pixel box an entity blocks with, at (offsetX, offsetY) from the entity's position.
 */
public class CollisionBox {
	int height;
	int offsetX;
	int offsetY;
	int width;
}
