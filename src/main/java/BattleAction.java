import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleAction {
	Hero actor;
	int amount;
	int[] amounts;
	boolean critical;
	EffectModifier[] effects;
	int extra;
	int flag;
	int kind;
	int side;
	int skillId;
	int skillLevel;
	Hero swapIn;
	Hero[] targets;
	String text;
}
