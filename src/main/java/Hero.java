import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Hero {
	int accuracy;
	boolean acted;
	int action;
	int agility;
	boolean alive;
	int anchorX;
	int anchorY;
	int armor;
	int attack;
	int[] attributes;
	int baseAgility;
	int baseAttack;
	int baseDefense;
	int basePotential;
	EffectModifier buff;
	EffectModifier debuff;
	boolean defending;
	int defense;
	SkillEffect effect;
	Item[] equipment;
	int exp;
	boolean fallen;
	boolean flash;
	int frame;
	int height;
	int hp;
	int iconTarget;
	int iconX;
	int level;
	boolean marked;
	int maxHp;
	int maxMp;
	int mp;
	int nextExp;
	Vector numbers;
	int potential;
	boolean regenerating;
	int side;
	int skillCount;
	int[][] skills;
	int[] slotTypes;
	int state;
	int statusTimer;
	int typeId;
	Item weapon;
	int width;
	static Animation animationOf(int a0, GameScreen a1) {return null;}
	static void attack(Hero a0, int a1, boolean a2, int a3, int a4) {}
	static boolean canAffect(Hero a0, int a1) {return false;}
	static int captureDifficulty(int a0, GameScreen a1) {return 0;}
	static void castSkill(Hero a0, int a1, EffectModifier[] a2, int a3, Hero[] a4, int a5, boolean a6, int a7) {}
	static void celebrate(Hero[] a0) {}
	static void changeHp(Hero a0, int a1) {}
	static void clearBuff(Hero a0) {}
	static int countSkills(Hero a0) {return 0;}
	static void defend(Hero a0, int a1) {}
	static int directionOf(int a0, GameScreen a1) {return 0;}
	static void draw(Hero a0, Graphics a1, Animation a2, int a3, int a4, int a5) {}
	static void enter(Hero a0, int a1) {}
	static void recalcEquipment(Hero a0) {}
	static void recalcStats(Hero a0, int a1, boolean a2) {}
	static void resetPose(Hero a0) {}
	static int slotIndex(Hero a0, int a1) {return 0;}
	static void swap(Hero a0, int a1) {}
	static void tick(Hero a0) {}
	static void update(Hero a0) {}
	static void useItem(Hero a0, int a1, boolean a2, int a3) {}
}
