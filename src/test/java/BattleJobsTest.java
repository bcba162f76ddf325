/*
 * Drives the new game's battles with harness key presses and frames, checking screen ids, event
 * types and unit state after each step. The tests share one running game and run in name order,
 * and each starts where the one before stopped: a leaves the skill list open for b, and the escape
 * and berserk tests move battleIndex on for the capture and credits tests. Both c tests run
 * enemyTurns before thePickers, since 'e' sorts before 't'. The helpers find the command ring,
 * read popups and pick ring commands by name.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The battles from New game, played with keys: opening and guidance, commands, enemy turns, tactics, items, shop, escape, berserk, capture, the ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleJobsTest {
	/** Every random draw 0: hits land, escapes and captures succeed. */
	static final Random LUCKY = new Random() {
		public int nextInt(int n) {
			return 0;
		}
	};

	/**
	 * The canvas's game object; every test works on this one instance.
	 */
	static GameScreen game() {
		return GameHarness.canvas.game;
	}

	/** Frames until a hero's command ring is up (confirming any message on the way). */
	static void toCommand() {
		// Stops at state 1 with a command allowed on screen 16, or after 3000 frames; only the
		// state is asserted after a time-out.
		for (int i = 0; i < 3000 && !(game().battleState == 1 && game().canCommand && GameScreen.screenId == 16); i++) {
			// Confirming with 53 clears any pending message, which would otherwise hold the battle
			// still.
			if (game().eventWaiting) {
				GameHarness.key(53);
			}
			GameHarness.frames(1);
		}
		assertEquals(1, game().battleState);
	}

	/** A message starting with text is shown or waiting in the battle's popup. */
	static boolean told(String text) {
		// String.valueOf turns a null popup into "null", so an empty popup matches no ordinary
		// text; the loop below also checks the queued messages.
		boolean found = String.valueOf(GameScreen.popup).startsWith(text);
		for (int i = 0; i < game().messages.size(); i++) {
			found |= ((String) game().messages.elementAt(i)).startsWith(text);
		}
		return found;
	}

	static void pick(String command) {
		// Steps the ring with -4 at most six times and confirms with 53 whether or not the name
		// was found.
		for (int i = 0; i < 6 && !game().commands[game().commandIndex].equals(command); i++) {
			GameHarness.key(-4);
		}
		GameHarness.key(53);
	}

	@Test
	public void a_newGameOpensTheFirstBattleAndItsGuidance() throws Exception {
		GameHarness.toMainMenu();
		// On the main menu, -5 starts the new game, and the loop waits up to 3000 frames for
		// GameScreen.
		GameHarness.key(-5);
		for (int i = 0; i < 3000 && !(GameHarness.canvas.screen instanceof GameScreen); i++) {
			GameHarness.frames(1);
		}
		GameScreen game = game();
		assertEquals(16, GameScreen.screenId);
		assertEquals("two enemies against the party", 2, game.enemies.length);
		assertEquals("a message first", 1, game.currentEvent.type);
		// Twenty frames in, the enemies' first offset is still 120 while the opening message
		// waits.
		GameHarness.frames(20);
		assertEquals("the message holds the opening", 120, game.enemyOffsets[0]);
		GameHarness.key(53);
		// The guidance runs in order: message (type 1), turn bar (4), wait for the player's turn
		// (5), command to pick (2), skill list (6).
		assertEquals("the turn bar is pointed at", 4, game.currentEvent.type);
		GameHarness.frames(10);
		GameHarness.key(53);
		assertEquals("then a wait for the first player turn", 5, game.currentEvent.type);
		toCommand();
		GameHarness.frames(1);
		assertEquals("then the command to pick", 2, game.currentEvent.type);
		assertEquals("the field slid in", 0, game.groupIds[0] + game.enemyOffsets[1]);
		// Moving off the expected command and confirming leaves the screen at 16; -3 then goes
		// back to it.
		GameHarness.key(-4);
		GameHarness.key(53);
		assertEquals("another command does not pass the guidance", 16, GameScreen.screenId);
		GameHarness.key(-3);
		GameHarness.key(53);
		assertEquals("attack opens the skill list", 19, GameScreen.screenId);
		assertEquals(6, game.currentEvent.type);
	}

	@Test
	public void b_singleSkillPicksATargetAndPaysMp() {
		GameScreen game = game();
		Hero hero = game.currentHero;
		// One frame lets the skill list build the description's lines.
		GameHarness.frames(1);
		assertNotNull("the description", MenuScreen.scrollLines);
		int cost = ItemText.costOf(hero.skills[0][0], game);
		int mp = hero.mp;
		GameHarness.key(53);
		// Skill 0 targets one unit, so screen 88 asks for the target, and the second confirm takes
		// the first one offered.
		assertEquals("a single-target skill asks for the target", 88, GameScreen.screenId);
		GameHarness.key(53);
		assertEquals(16, GameScreen.screenId);
		assertEquals(mp - cost, hero.mp);
		assertTrue(hero.acted);
	}

	@Test
	public void c_enemyTurnsAndStatusesPlayThroughTheQueue() {
		GameScreen game = game();
		int hp = 0;
		for (int i = 0; i < game.heroes.length; i++) {
			hp += game.heroes[i].hp;
		}
		// A status of type 5 with value 20 for 9 turns, the same as BattleRulesTest.poison.
		game.heroes[0].debuff = new EffectModifier();
		game.heroes[0].debuff.type = 5;
		game.heroes[0].debuff.turns = 9;
		game.heroes[0].debuff.value = 20;
		// Six hundred frames, confirming each message, let enemy turns and the status ticks run.
		for (int i = 0; i < 600; i++) {
			GameHarness.frames(1);
			if (game.eventWaiting) {
				GameHarness.key(53);
			}
		}
		int now = 0;
		for (int i = 0; i < game.heroes.length; i++) {
			now += game.heroes[i].hp;
		}
		assertTrue("enemy turns and poison hurt the party", now < hp);
		assertTrue(game.heroes[0].debuff.turns < 9);
	}

	@Test
	public void c_thePickersPlainAttackStrikesTheTarget() {
		GameScreen game = game();
		toCommand();
		// Opens the target picker straight away for a plain attack, without going through the
		// ring.
		game.battle.beginTargeting(0, true);
		Hero enemy = game.enemies[game.targetIndex];
		int hp = enemy.hp;
		GameHarness.key(53);
		GameHarness.frames(60);
		assertTrue(enemy.hp < hp);
	}

	@Test
	public void d_groupSkillActsAtOnceAndMpIsChecked() {
		GameScreen game = game();
		toCommand();
		Hero hero = game.currentHero;
		int group = -1;
		for (int i = 0; i < Hero.countSkills(hero); i++) {
			// An odd scope is 1 or 3, all enemies or all allies; effect 9 is left out, and the
			// loop keeps the last match.
			if (ItemText.scopeOf(hero.skills[i][0], game) % 2 == 1 && ItemText.effectOf(hero.skills[i][0], game) != 9) {
				group = i;
			}
		}
		pick("\u653b\u51fb");
		for (int i = 0; i < 9 && game.selectedIndex != group; i++) {
			GameHarness.key(-2);
		}
		// With mp 0 the skill is refused on message screen 7, which returns to the skill list
		// after 40 frames.
		hero.mp = 0;
		GameHarness.key(53);
		assertEquals(7, GameScreen.screenId);
		assertEquals("\u5185\u529b\u4e0d\u591f!", GameScreen.message);
		GameHarness.frames(40);
		assertEquals(19, GameScreen.screenId);
		hero.mp = hero.maxMp;
		GameHarness.key(53);
		// A group skill queues its action at once without a picker, with one amount per target.
		assertEquals("no target picker", 16, GameScreen.screenId);
		assertEquals(1, game.actionQueue.size());
		BattleAction action = (BattleAction) game.actionQueue.elementAt(0);
		assertEquals(action.amounts.length, action.targets.length);
	}

	@Test
	public void e_tacticsSwapsInTheNewGamesReserveMember() {
		GameScreen game = game();
		Hero reserve = (Hero) game.party.elementAt(2);
		assertTrue("off the field from the first battle on", Hero.slot(game.heroes, reserve) < 0);
		toCommand();
		Hero out = game.currentHero;
		pick("\u6218\u672f");
		assertEquals(17, GameScreen.screenId);
		// Moves down the tactics list until it reaches the reserve, at most three steps.
		for (int i = 0; i < 3 && game.expHeroes.elementAt(game.selectedIndex) != reserve; i++) {
			GameHarness.key(-2);
		}
		GameHarness.key(53);
		assertEquals(18, GameScreen.screenId);
		assertEquals("\u66f4\u6362\u51fa\u6218", game.options[0]);
		GameHarness.key(53);
		GameHarness.frames(80);
		assertTrue(Hero.slot(game.heroes, reserve) >= 0);
		assertTrue(Hero.slot(game.heroes, out) < 0);
		assertTrue(Hero.slot(game.turnOrder, reserve) >= 0);
	}

	@Test
	public void f_itemsAreUsedOnAHeroAndUsedUp() {
		GameScreen game = game();
		toCommand();
		Hero hero = game.heroes[0];
		// From hp 10 to 60 shows the first usable item heals 50.
		hero.hp = 10;
		int potions = game.inventoryFor(0).size();
		pick("\u7269\u54c1");
		assertNotNull(GameScreen.itemMenu.items);
		// ItemMenu opens at index 0, so confirm picks the first item and starts targeting on
		// screen 88.
		GameHarness.key(53);
		assertEquals(88, GameScreen.screenId);
		GameHarness.key(53);
		assertEquals(60, hero.hp);
		assertEquals(potions - 1, game.inventoryFor(0).size());
	}

	@Test
	public void g_shopAnswersUnpaidAndGrantsNothing() {
		GameScreen game = game();
		toCommand();
		pick("\u5546\u57ce");
		assertEquals(7, GameScreen.screenId);
		assertTrue(GameScreen.message.indexOf("\u6ca1\u6709\u6210\u529f") >= 0);
		assertFalse(game.berserkReady);
		// The 40 frames let the message screen close before the next test.
		GameHarness.frames(40);
	}

	@Test
	public void h_escapeWorksInANormalBattleOnly() {
		GameScreen game = game();
		toCommand();
		// LUCKY stays in GameScreen.random for the later tests of this class too.
		GameScreen.random = LUCKY;
		pick("\u9003\u8dd1");
		assertEquals("asked first", 8, GameScreen.screenId);
		GameHarness.key(53);
		GameHarness.frames(2);
		assertEquals("on to the next battle, saved", 1, game.battleIndex);
		// Label 2 is filled by the save that escaping makes.
		assertTrue(GameScreen.labels[2].length() > 0);
		assertTrue("told in the next battle", told("\u9003\u8dd1\u6210\u529f"));
		// In a fixed battle the same escape leaves battleIndex at 1 and the turn moves off the
		// command state.
		game.fixedBattle = true;
		toCommand();
		pick("\u9003\u8dd1");
		GameHarness.key(53);
		assertEquals(1, game.battleIndex);
		assertTrue(game.battleState != 1);
	}

	@Test
	public void i_berserkEndsTheBattleInVictory() {
		GameScreen game = game();
		toCommand();
		// Exp plus level, so a reward counts whether it shows as more exp or as a level-up.
		int exp = game.heroes[0].exp + game.heroes[0].level;
		pick("\u5fc5\u6740");
		assertNotNull(game.battle.victoryAnim);
		for (int i = 0; i < 40 && game.battleIndex == 1; i++) {
			GameHarness.frames(1);
		}
		assertEquals(2, game.battleIndex);
		assertTrue("rewards", game.heroes[0].exp + game.heroes[0].level > exp);
		assertTrue("told in the next battle", told("\u83b7\u5f97\u7ecf\u9a8c"));
	}

	@Test
	public void j_captureBringsTheReserveIn() {
		GameScreen game = game();
		toCommand();
		Hero caught = game.enemies[0];
		game.targetIndex = 0;
		// Capturing enemy 0 swaps in a unit in state 5 and drops the captured one from turnOrder.
		game.battle.chooseEnemy();
		assertNotSame(caught, game.enemies[0]);
		assertEquals(5, game.enemies[0].state);
		assertTrue("it leaves the turn order", Hero.slot(game.turnOrder, caught) < 0);
	}

	@Test
	public void k_lastVictoryRollsTheCredits() {
		GameScreen game = game();
		// Felling every enemy of the last battle by hand; up to 400 frames then wait for the
		// screen to change.
		for (int i = 0; i < game.enemies.length; i++) {
			game.enemies[i].hp = 0;
			game.enemies[i].alive = false;
		}
		for (int i = 0; i < 400 && GameHarness.canvas.screen == game; i++) {
			GameHarness.frames(1);
		}
		assertEquals("credits after the last battle", 82, GameScreen.screenId);
	}
}
