import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A unit of the party or of the enemy side: its type, stats, skills and equipment, and its state
 * in battle. Its methods are static and take the unit first.
 */
public class Hero {
	// ---- type data, per typeId (loaded by ResourceLoader.loadData, issue 4) ----
	/** Name of each type. */
	static String[] typeName;
	/** Base stats of each type: hp, mp, attack, defense, agility, potential, accuracy, armor. */
	static int[][] typeBase;
	/** What each level adds to the same eight stats. */
	static int[][] typeGrowth;
	/** Skills of each type as {skillId, level} pairs. */
	static int[][][] typeSkills;
	/** Facing of each type, as BattleScreen.calcDamage and planAction take it. */
	static int[] typeDirection;
	/** How hard each type is to capture. */
	static int[] typeCapture;
	/** The .ani resource each type is drawn with in battle. */
	static String[] typeAnimation;

	// ---- party, stats, skills, equipment (issue 4) ----
	int accuracy;
	int agility;
	int armor;
	int attack;
	int[] attributes;
	int baseAgility;
	int baseAttack;
	int baseDefense;
	int basePotential;
	int defense;
	Item[] equipment;
	int exp;
	int hp;
	int level;
	int maxHp;
	int maxMp;
	int mp;
	int nextExp;
	int potential;
	int skillCount;
	int[][] skills;
	int[] slotTypes;
	int typeId;
	Item weapon;
	static void attack(Hero a0, int a1, boolean a2, int a3, int a4) {}
	static int countSkills(Hero a0) {return 0;}
	static void recalcEquipment(Hero a0) {}
	static void recalcStats(Hero a0, int a1, boolean a2) {}
	static int slotIndex(Hero a0, int a1) {return 0;}

	// ---- battle (issue 5) ----
	boolean acted;
	int action;
	boolean alive;
	int anchorX;
	int anchorY;
	EffectModifier buff;
	EffectModifier debuff;
	boolean defending;
	SkillEffect effect;
	boolean fallen;
	boolean flash;
	int frame;
	int height;
	int iconTarget;
	int iconX;
	boolean marked;
	Vector numbers;
	boolean regenerating;
	int side;
	int state;
	int statusTimer;
	int width;
	static Animation animationOf(int a0, GameScreen a1) {return null;}
	static boolean canAffect(Hero a0, int a1) {return false;}
	static int captureDifficulty(int a0, GameScreen a1) {return 0;}
	static void castSkill(Hero a0, int a1, EffectModifier[] a2, int a3, Hero[] a4, int a5, boolean a6, int a7) {}
	static void celebrate(Hero[] a0) {}
	static void changeHp(Hero a0, int a1) {}
	static void clearBuff(Hero a0) {}
	static void defend(Hero a0, int a1) {}
	static int directionOf(int a0, GameScreen a1) {return 0;}
	static void draw(Hero a0, Graphics a1, Animation a2, int a3, int a4, int a5) {}
	static void enter(Hero a0, int a1) {}
	static void resetPose(Hero a0) {}
	static void swap(Hero a0, int a1) {}
	static void tick(Hero a0) {}
	static void update(Hero a0) {}
	static void useItem(Hero a0, int a1, boolean a2, int a3) {}
}
