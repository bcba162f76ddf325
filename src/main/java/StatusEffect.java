import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class StatusEffect {
	int age;
	int dx;
	int dy;
	Hero owner;
	int value;
	void update(int a0) {}
}
