/*
 * Calls the battle's rule methods directly with fixed random draws and checks their results:
 * damage, evasion, escape, capture, landing and ticking statuses, enemy heals, and a status tick
 * that ends a battle. The tests run in name order on one game, which game() starts on first use.
 * Most tests replace GameScreen.random and the units' stats and leave them set for the next test,
 * so some put back what they change.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The damage, evasion, escape, capture and status rules the battle jobs rest on, and a status ending the battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleRulesTest {
	/**
	 * A Random whose nextInt returns value for any bound, fixing every roll.
	 */
	static Random always(final int value) {
		return new Random() {
			public int nextInt(int n) {
				return value;
			}
		};
	}

	static GameScreen game() throws Exception {
		// Each test class runs in its own JVM, so only the first call starts a new game and
		// presses 48 in its first battle.
		if (GameHarness.canvas == null) {
			GameHarness.toMainMenu();
			GameHarness.key(-5);
			for (int i = 0; i < 3000 && !(GameHarness.canvas.screen instanceof GameScreen); i++) {
				GameHarness.frames(1);
			}
			GameHarness.key(48);
		}
		return GameHarness.canvas.game;
	}

	@Test
	public void a_damageIsPowerTimesAttackLessDefenceAtLeastOne() throws Exception {
		BattleScreen b = game().battle;
		GameScreen.timingPrompt = false;
		int power = ItemText.powerOf(0, game());
		// Result index 1 is the damage: attack 200, defence 5, with the 12th argument 1; for
		// example, power 100 gives 200 - 5 = 195. Defence 500 still leaves 1, and a 12th argument
		// of 0 gives 0.
		assertEquals(200 * power / 100 - 5, b.calcDamage(200, 0, 0, 0, 1, 0, 5, 0, 0, 1, 0, 1, -1)[1]);
		assertEquals(1, b.calcDamage(10, 0, 0, 0, 1, 0, 500, 0, 0, 1, 0, 1, -1)[1]);
		assertEquals("no power, no damage", 0, b.calcDamage(200, 0, 0, 0, 1, 0, 5, 0, 0, 1, 0, 0, -1)[1]);
	}

	@Test
	public void b_evasionRollsOnlyWhenTheAttackAllowsIt() throws Exception {
		BattleScreen b = game().battle;
		GameScreen.random = always(0);
		GameScreen.timingPrompt = false;
		// A third argument of -1 never evades, even on a draw of 0; 1 lets the roll happen.
		assertFalse(b.rollEvade(0, 0, -1));
		assertTrue(b.rollEvade(0, 0, 1));
		GameScreen.random = always(50);
		assertFalse("a small lead rolls only the 2% tier", b.rollEvade(10, 0, 1));
		assertTrue("a lead of 200 gets the 25% tier", rollWith(b, 20));
	}

	static boolean rollWith(BattleScreen b, int value) {
		GameScreen.random = always(value);
		return b.rollEvade(300, 0, 1);
	}

	@Test
	public void c_escapeFollowsTheAgilityLead() throws Exception {
		GameScreen game = game();
		// Draw 60 with hero agility 100 escapes; with agility 0 the same draw fails.
		GameScreen.random = always(60);
		for (int i = 0; i < game.heroes.length; i++) {
			game.heroes[i].agility = 100;
		}
		assertTrue("a lead of 50 escapes 75 in 100", game.battle.canEscape());
		for (int i = 0; i < game.heroes.length; i++) {
			game.heroes[i].agility = 0;
		}
		assertFalse(game.battle.canEscape());
	}

	@Test
	public void d_captureIsEasierWithBetterItemsAndLessHp() throws Exception {
		GameScreen game = game();
		Hero wolf = game.enemies[0];
		wolf.hp = wolf.maxHp;
		// Draw 30: item 9 fails on a full-hp wolf, while item 12, or item 9 on a wolf at 1 hp,
		// succeeds.
		GameScreen.random = always(30);
		assertFalse("a net on a healthy wolf", game.battle.tryCapture(Item.create(9), wolf));
		assertTrue("the best bag", game.battle.tryCapture(Item.create(12), wolf));
		wolf.hp = 1;
		assertTrue("a net on a weak wolf", game.battle.tryCapture(Item.create(9), wolf));
	}

	/** From a hero's command ring the turn bar goes on to unit, whose statuses tick as its turn comes. */
	static void tickNext(GameScreen game, Hero unit) {
		BattleJobsTest.toCommand();
		// Puts the cursor one slot before unit, wrapping: with 5 units and unit at slot 0, (0 + 5
		// - 1) % 5 = 4, so state 2 moves the bar onto unit.
		game.battle.cursor = (Hero.slot(game.turnOrder, unit) + game.turnOrder.length - 1) % game.turnOrder.length;
		game.battle.scrolling = false;
		game.battleState = 2;
	}

	static EffectModifier poison(int turns) {
		EffectModifier poison = new EffectModifier();
		poison.type = 5;
		poison.value = 20;
		poison.turns = turns;
		return poison;
	}

	@Test
	public void e_statusesLandTickAndWearOff() throws Exception {
		GameScreen game = game();
		GameScreen.random = new Random();
		Hero h = game.heroes[0];
		h.hp = h.maxHp;
		EffectModifier sleep = new EffectModifier();
		sleep.type = 3;
		sleep.turns = 2;
		sleep.applied = true;
		assertTrue(Hero.canAffect(h, 3));
		// An applied sleep lands as h's debuff, takes away its turn, and blocks a second status.
		Hero.land(game.enemies[0], h, sleep);
		assertSame(sleep, h.debuff);
		assertFalse("asleep, no turn", game.battle.isTargetable(h));
		assertFalse("one status at a time", Hero.canAffect(h, 5));
		h.debuff = null;
		game.battle.applyEffect(h, poison(1));
		// Poison with value 20 takes maxHp / 10 * 20 / 10; for maxHp 150 that is 15 * 20 / 10 =
		// 30.
		assertEquals(h.maxHp - h.maxHp / 10 * 20 / 10, h.hp);

		// the group heal's regeneration: a tenth of max hp at each of its turns, then it wears off
		BattleJobsTest.toCommand();
		Hero healer = game.heroes[1];
		// The healer's hitSkill is set to 6 before land, so the regeneration is tied to skill 6,
		// the same skill that gives its duration.
		healer.hitSkill = 6;
		EffectModifier heal = new EffectModifier();
		heal.type = 6;
		heal.turns = ItemText.durationOf(6, game);
		Hero.land(healer, h, heal);
		assertEquals(6, h.debuff.type);
		h.hp = 1;
		for (int turn = heal.turns; turn > 0; turn--) {
			tickNext(game, h);
		}
		BattleJobsTest.toCommand();
		assertNull("worn off", h.debuff);
		// From hp 1, each tick adds maxHp / 10: with maxHp 150 and 3 turns, 1 + 3 * 15 = 46.
		assertEquals(1 + heal.turns * (h.maxHp / 10), h.hp);
		Hero.changeHp(h, -h.maxHp);
		assertFalse(h.alive);
		assertFalse("the fallen take no status", Hero.canAffect(h, 3));
		// Puts hp and alive back for the tests that follow.
		h.hp = h.maxHp;
		h.alive = true;
	}

	/** The boss's 舍身诀 past an empty enemy slot (one whose capture found no reserve), then a group heal. */
	@Test
	public void f_enemySkillsThatHealRecordWhatTheyHeal() throws Exception {
		GameScreen game = game();
		BattleJobsTest.toCommand();
		Hero[] field = game.enemies;
		Hero boss = Hero.create(5, 3);
		Hero hurt = field[0];
		hurt.hp = 1;
		// The null middle slot keeps the wounded unit at slot 2, so its heal is read from
		// amounts[2].
		game.enemies = new Hero[] { boss, null, hurt };
		game.currentEnemy = boss;
		// the last draw of each roll: no plain attack, and the boss's last skill
		GameScreen.random = new Random() {
			// Always returns the last of n choices: no plain attack, and the boss's last skill.
			public int nextInt(int n) {
				return n - 1;
			}
		};
		game.battle.startRandomTurn();
		BattleAction action = (BattleAction) game.actionQueue.lastElement();
		assertEquals(9, action.skillId);
		assertEquals(hurt.maxHp, hurt.hp);
		assertEquals("the heal of its missing hp", hurt.maxHp - 1, action.amounts[2]);

		// Turns the boss's third skill into 6, a group heal, whose regeneration value is maxHp /
		// 10 * effect value / 10 and which records that value as its first amount.
		boss.skills[2][0] = 6;
		game.battle.startRandomTurn();
		action = (BattleAction) game.actionQueue.lastElement();
		assertEquals(boss.maxHp / 10 * ItemText.effectValueOf(6, game) / 10, action.effects[0].value);
		assertEquals(action.effects[0].damage, action.amounts[0]);
		// Clears the queue and restores the field and random for the next test.
		game.actionQueue.removeAllElements();
		game.enemies = field;
		GameScreen.random = new Random();
	}

	/** A poison tick that downs the last enemy wins the battle; one that downs the last hero loses it. */
	@Test
	public void g_aStatusThatDownsTheLastUnitOfASideEndsTheBattle() throws Exception {
		GameScreen game = game();
		// Runs side 1 (enemies poisoned, battle won) and then side -1 (heroes poisoned, battle
		// lost).
		for (int side = 1; side >= -1; side -= 2) {
			BattleJobsTest.toCommand();
			Hero[] units = side == 1 ? game.enemies : game.heroes;
			units[1].hp = 0;
			units[1].alive = false;
			units[0].hp = 1;
			units[0].debuff = poison(3);
			tickNext(game, units[0]);
			// Waits while battleIndex equals (1 - side) / 2, that is 0 for side 1 and 1 for side
			// -1; a loss also ends the wait when canvas.game becomes null.
			for (int i = 0; i < 300 && game.battleIndex == (1 - side) / 2 && GameHarness.canvas.game != null; i++) {
				GameHarness.frames(1);
			}
			// After the loss, the local game still holds battleIndex 1 from the win.
			assertEquals("won without another command", 1, game.battleIndex);
		}
		assertNull(GameHarness.canvas.game);
		assertTrue(GameHarness.canvas.screen instanceof MenuScreen);
	}
}
