/**
 * An entity on the map: the animation it is drawn with and its current sequence (action) and
 * frame.
 */
public class ActiveTask extends Actor {
	int action;
	int frame;
	Animation anim;
}
