/**
 * Collision data taken from animations.
 */
public class AnimationData {
	/**
	 * The box an entity blocks with in the given sequence and frame: the lower half of the frame,
	 * its feet, with offsets from the frame's top-left corner.
	 */
	static CollisionBox getCollisionBox(Animation animation, int action, int frame) {
		int[] region = Animation.frameOf(animation, action, frame);
		CollisionBox box = new CollisionBox();
		box.offsetX = 0;
		box.offsetY = region[3] / 2;
		box.width = region[2];
		box.height = region[3] - region[3] / 2;
		return box;
	}
}
