import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimationData {
	static CollisionBox getCollisionBox(Animation a0, int a1, int a2) {return null;}
}
