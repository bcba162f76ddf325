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
	// ---- type data, per typeId (loaded by ResourceLoader.loadData) ----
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

	// ---- party, stats, skills, equipment ----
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
	/** Unused attribute points each level gives. */
	static final int POINTS_PER_LEVEL = 5;
	/** What one point of each attribute (根骨 智慧 力量 耐力 敏捷 潜力) adds to maxHp, maxMp, attack, defense, agility, potential. */
	static final int[] ATTRIBUTE_GAIN = { 10, 5, 2, 2, 1, 1 };

	/** A new unit of that type at that level: stats from the type data, hp and mp full, the type's skills. */
	static Hero create(int typeId, int level) {
		Hero h = new Hero();
		h.typeId = typeId;
		h.attributes = new int[7];
		int[][] own = typeSkills[typeId];
		h.skills = new int[own.length > 8 ? own.length : 8][];
		for (int i = 0; i < h.skills.length; i++) {
			h.skills[i] = i < own.length ? new int[] { own[i][0], own[i][1] } : new int[] { -1, 0 };
		}
		h.skillCount = countSkills(h);
		int slots = 0;
		for (int t = 0; t < Item.types.length; t++) {
			if (Item.types[t].kind == 2) {
				slots++;
			}
		}
		h.slotTypes = new int[slots];
		for (int t = 0, k = 0; t < Item.types.length; t++) {
			if (Item.types[t].kind == 2) {
				h.slotTypes[k++] = t;
			}
		}
		h.equipment = new Item[slots];
		h.alive = true;
		h.numbers = new Vector();
		recalcStats(h, level, true);
		return h;
	}

	/**
	 * Rebuilds the stats at level from the type data and the attributes, then the equipment
	 * bonuses. Each level gained adds unused points; refill sets hp and mp to their max.
	 */
	static void recalcStats(Hero h, int level, boolean refill) {
		if (level > h.level) {
			h.attributes[6] += (level - h.level) * POINTS_PER_LEVEL;
		}
		h.level = level;
		h.nextExp = level * level * 20 + 30;
		int[] s = new int[8];
		for (int k = 0; k < 8; k++) {
			s[k] = typeBase[h.typeId][k] + typeGrowth[h.typeId][k] * (level - 1) + (k < 6 ? h.attributes[k] * ATTRIBUTE_GAIN[k] : 0);
		}
		h.maxHp = s[0];
		h.maxMp = s[1];
		h.baseAttack = s[2];
		h.baseDefense = s[3];
		h.baseAgility = s[4];
		h.basePotential = s[5];
		h.accuracy = s[6];
		h.armor = s[7];
		recalcEquipment(h);
		if (refill || h.hp > h.maxHp) {
			h.hp = h.maxHp;
		}
		if (refill || h.mp > h.maxMp) {
			h.mp = h.maxMp;
		}
	}

	/** attack, defense, agility and potential: the base values plus what the weapon and worn items add (item kinds 2..5). */
	static void recalcEquipment(Hero h) {
		h.attack = h.baseAttack;
		h.defense = h.baseDefense;
		h.agility = h.baseAgility;
		h.potential = h.basePotential;
		for (int i = -1; i < h.equipment.length; i++) {
			Item item = i < 0 ? h.weapon : h.equipment[i];
			if (item == null) {
				continue;
			}
			int value = Item.effectValue(item, null, h);
			switch (item.kind) {
			case 2:
				h.attack += value;
				break;
			case 3:
				h.defense += value;
				break;
			case 4:
				h.agility += value;
				break;
			case 5:
				h.potential += value;
				break;
			}
		}
	}

	/** The equipment index of the slot for that item type, -1 when the unit has none. */
	static int slotIndex(Hero h, int type) {
		for (int i = 0; i < h.slotTypes.length; i++) {
			if (h.slotTypes[i] == type) {
				return i;
			}
		}
		return -1;
	}

	/** Skills held: the slots that are not -1. */
	static int countSkills(Hero h) {
		int n = 0;
		for (int i = 0; i < h.skills.length; i++) {
			if (h.skills[i][0] != -1) {
				n++;
			}
		}
		return n;
	}

	// ---- battle ----
	/** Sequences of a unit's battle animation. */
	static final int IDLE = 0, STRIKE = 1, CAST = 2, HURT = 3, FALL = 4, CHEER = 5;
	/** Animations by resource path, loaded once. */
	static java.util.Hashtable animations = new java.util.Hashtable();
	boolean acted;
	int action;
	boolean alive;
	int anchorX;
	int anchorY;
	/** A stat change that wears off (clearBuff). */
	EffectModifier buff;
	/** A status: 3 sleep, 4 freeze, 5 poison, 6 regeneration. */
	EffectModifier debuff;
	boolean defending;
	SkillEffect effect;
	/** Fell by its own sacrifice (effect 9); a hero so fallen stands up again when the turn ends. */
	boolean fallen;
	boolean flash;
	int frame;
	int height;
	int iconTarget;
	int iconX;
	/** Struck by the berserk blow. */
	boolean marked;
	Vector numbers;
	boolean regenerating;
	int side;
	/** 0 idle, 1 striking, 5 coming onto the field, 6 casting, 7 using an item, 8 hurt or falling, 10 cheering. */
	int state;
	int statusTimer;
	int width;
	/** Frames spent in the current state. */
	int stateTime;
	/** Units a strike or skill lands on at its hit frame, and what it does to each. */
	Hero[] victims;
	EffectModifier[] hits;
	int hitSkill;

	static Animation animation(String path) {
		Animation a = (Animation) animations.get(path);
		if (a == null) {
			a = new Animation(path);
			animations.put(path, a);
		}
		return a;
	}

	static Animation animationOf(int typeId, GameScreen game) {
		return animation(typeAnimation[typeId]);
	}

	/** Statuses (3..6) take the status slot, other effects the stat slot; either only while it is free. */
	static boolean canAffect(Hero hero, int type) {
		if (!hero.alive) {
			return false;
		}
		return type >= 3 && type <= 6 ? hero.debuff == null : hero.buff == null;
	}

	static int captureDifficulty(int typeId, GameScreen game) {
		return typeCapture[typeId];
	}

	static int directionOf(int typeId, GameScreen game) {
		return typeDirection[typeId];
	}

	static GameScreen game() {
		return GameScreen.canvas.game;
	}

	/** A strike on the other unit of the current pair, which takes amount less extra at the hit frame. */
	static void attack(Hero hero, int amount, boolean critical, int side, int extra) {
		GameScreen game = game();
		EffectModifier hit = new EffectModifier();
		hit.damage = amount - extra;
		begin(hero, 1, STRIKE, new Hero[] { side == -1 ? game.currentEnemy : game.currentHero }, new EffectModifier[] { hit }, -1);
		game.flashing = critical;
	}

	/**
	 * Casts a skill: effects[k] lands on the k-th unit hit. A group skill that names fewer targets
	 * than effects hits every living unit of the side (its own for a heal), a heal named on the
	 * other side goes to its own side's weakest unit.
	 */
	static void castSkill(Hero hero, int skillId, EffectModifier[] effects, int level, Hero[] targets, int side, boolean critical, int extra) {
		GameScreen game = game();
		int type = effects[0].type;
		Hero[] own = slot(game.heroes, hero) >= 0 ? game.heroes : game.enemies;
		Hero[] list = type == 6 ? own : own == game.heroes ? game.enemies : game.heroes;
		if (effects.length > targets.length) {
			targets = living(list);
		} else if (type == 6 && slot(own, targets[0]) < 0) {
			targets = new Hero[] { weakest(own) };
		}
		for (int k = 0; k < effects.length; k++) {
			effects[k].damage -= effects[k].damage < 0 ? extra : 0;
		}
		begin(hero, 6, CAST, targets, effects, skillId);
		hero.effect = new SkillEffect(targets, type, level);
		game.flashing = critical;
	}

	static void begin(Hero hero, int state, int action, Hero[] victims, EffectModifier[] hits, int skill) {
		hero.defending = false;
		hero.state = state;
		hero.action = action;
		hero.frame = 0;
		hero.stateTime = 0;
		hero.victims = victims;
		hero.hits = hits;
		hero.hitSkill = skill;
	}

	static Hero[] living(Hero[] list) {
		Vector v = new Vector();
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].alive) {
				v.addElement(list[i]);
			}
		}
		Hero[] result = new Hero[v.size()];
		v.copyInto(result);
		return result;
	}

	static Hero weakest(Hero[] list) {
		Hero best = null;
		for (int i = 0; i < list.length; i++) {
			if (list[i] != null && list[i].alive && (best == null || list[i].hp < best.hp)) {
				best = list[i];
			}
		}
		return best;
	}

	static int slot(Hero[] list, Hero hero) {
		for (int i = 0; list != null && i < list.length; i++) {
			if (list[i] == hero) {
				return i;
			}
		}
		return -1;
	}

	/** What the caster's strike or skill does to one target at the hit frame. */
	static void land(Hero caster, Hero target, EffectModifier e) {
		if (target == null || !target.alive) {
			return;
		}
		if (e.damage != 0) {
			number(target, e.damage);
			changeHp(target, e.damage);
		}
		if (e.type == 9 && target == caster) {
			target.hp = 0;
			target.alive = false;
			target.fallen = true;
		}
		if (e.applied && target.alive) {
			if (e.type >= 3 && e.type <= 6) {
				target.debuff = e;
			} else {
				target.buff = e;
				int[] stat = { target.attack, target.armor, target.agility };
				int k = e.type == 2 ? 1 : e.type == 7 ? 2 : 0;
				stat[k] -= stat[k] * e.value / 100;
				target.attack = stat[0];
				target.armor = stat[1];
				target.agility = stat[2];
			}
		} else if (e.type == 6 && e.turns > 0 && target.debuff == null) {
			target.debuff = new EffectModifier();
			target.debuff.type = 6;
			target.debuff.turns = e.turns;
			target.debuff.value = ItemText.effectValueOf(caster.hitSkill, game());
		}
		if (e.damage < 0 && target != caster) {
			begin(target, 8, target.alive ? HURT : FALL, null, null, -1);
		}
	}

	static void number(Hero hero, int value) {
		StatusEffect n = new StatusEffect();
		n.owner = hero;
		n.value = value;
		hero.numbers.addElement(n);
	}

	static void celebrate(Hero[] heroes) {
		for (int i = 0; i < heroes.length; i++) {
			if (heroes[i] != null && heroes[i].alive) {
				begin(heroes[i], 10, CHEER, null, null, -1);
			}
		}
	}

	/** hp changes by delta within 0..maxHp; at 0 the unit is down. */
	static void changeHp(Hero hero, int delta) {
		hero.hp += delta;
		if (hero.hp > hero.maxHp) {
			hero.hp = hero.maxHp;
		}
		if (hero.hp <= 0) {
			hero.hp = 0;
			hero.alive = false;
		}
	}

	/** Undoes a worn-off stat change: the stats are rebuilt, hp and mp kept. */
	static void clearBuff(Hero hero) {
		recalcStats(hero, hero.level, false);
	}

	static void defend(Hero hero, int side) {
		hero.defending = true;
		hero.action = HURT;
		hero.frame = 0;
	}

	static void draw(Hero hero, Graphics g, Animation anim, int x, int y, int side) {
		if (!hero.alive && hero.state == 0) {
			return;
		}
		Animation.draw(anim, g, x, y, hero.action, hero.frame, side == 1);
	}

	/** Puts a unit onto the field on side; it walks in while its slot's slide offset is not 0. */
	static void enter(Hero hero, int side) {
		hero.side = side;
		hero.alive = hero.hp > 0;
		hero.fallen = false;
		hero.marked = false;
		hero.defending = false;
		hero.buff = null;
		hero.debuff = null;
		hero.effect = null;
		hero.numbers = new Vector();
		resetPose(hero);
		GameScreen game = game();
		int[] offsets = side == 1 ? game.enemyOffsets : game.groupIds;
		int i = slot(side == 1 ? game.enemies : game.heroes, hero);
		if (i >= 0 && offsets[i] != 0) {
			hero.state = 5;
		}
	}

	static void resetPose(Hero hero) {
		hero.state = 0;
		hero.action = IDLE;
		hero.frame = 0;
		hero.stateTime = 0;
		hero.acted = false;
	}

	/** The unit leaves the field for game.swapHero, who takes its slot and its place in the turn order. */
	static void swap(Hero hero, int side) {
		GameScreen game = game();
		Hero in = game.swapHero;
		int i = slot(game.heroes, hero);
		int t = slot(game.turnOrder, hero);
		if (i < 0 || in == null) {
			return;
		}
		game.heroes[i] = in;
		game.groupIds[i] = 60;
		game.heroShift[i] = 0;
		if (t >= 0) {
			game.turnOrder[t] = in;
			in.iconX = hero.iconX;
		}
		enter(in, side);
		game.currentHero = in;
		game.addMessage(game.unitName(in, true) + "\u51fa\u6218");
	}

	static void tick(Hero hero) {
		hero.frame = (hero.frame + 1) % Animation.frameCount(animationOf(hero.typeId, game()), hero.action);
	}

	/** One frame of the unit's battle state; back to 0 (idle) when its move is over. */
	static void update(Hero hero) {
		GameScreen game = game();
		int t = ++hero.stateTime;
		int count = Animation.frameCount(animationOf(hero.typeId, game), hero.action);
		hero.frame = hero.state == 8 ? Math.min(t / 2, count - 1) : t / 2 % count;
		switch (hero.state) {
		case 1:
		case 6:
			if (hero.state == 1) {
				int i = slot(game.heroes, hero);
				int lunge = t < 6 ? t * 6 : t < 12 ? (12 - t) * 6 : 0;
				if (i >= 0) {
					game.heroShift[i] = lunge;
				} else if ((i = slot(game.enemies, hero)) >= 0) {
					game.enemyShift[i] = lunge;
				}
			} else if (hero.effect != null) {
				hero.effect.age = t;
			}
			if (t == 6) {
				for (int k = 0; k < hero.victims.length && k < hero.hits.length; k++) {
					land(hero, hero.victims[k], hero.hits[k]);
				}
			}
			if (t >= 12) {
				hero.effect = null;
				game.flashing = false;
				hero.state = 0;
				hero.action = IDLE;
			}
			break;
		case 5: {
			int[] offsets = hero.side == 1 ? game.enemyOffsets : game.groupIds;
			int i = slot(hero.side == 1 ? game.enemies : game.heroes, hero);
			if (i < 0 || (offsets[i] = Math.max(0, offsets[i] - 10)) == 0) {
				hero.state = 0;
			}
			break;
		}
		case 7:
		case 8:
			if (t >= 8) {
				hero.state = 0;
				hero.action = hero.alive ? IDLE : FALL;
			}
			break;
		case 10:
			if (t >= 24) {
				hero.state = 0;
			}
			break;
		}
	}

	/** Plays an item used on the unit: its hp change floats up. */
	static void useItem(Hero hero, int amount, boolean critical, int side) {
		if (amount != 0) {
			number(hero, amount);
		}
		begin(hero, 7, CAST, null, null, -1);
		game().flashing = critical;
	}
}
