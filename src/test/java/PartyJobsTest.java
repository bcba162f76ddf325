/*
 * Plays a new game, saves and reloads it, then works the character panel's tabs, and finally
 * checks the level rule on a new Hero. The tests run in name order and pass state forward: the
 * static hero and the open panel from one test are the starting point of the next.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** New game, save and continue, the character panel's three tabs; then the level rule. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyJobsTest {
	/**
	 * Set in a_ and replaced by the loaded copy in b_, so the panel tests edit the hero of the
	 * continued game.
	 */
	static Hero hero;

	static GameScreen game() {
		return GameHarness.canvas.game;
	}

	/**
	 * Counts items with this id across the inventory of every type in Item.types, e.g. 3 for id 0
	 * after a new game.
	 */
	static int count(int id) {
		int n = 0;
		for (int t = 0; t < Item.types.length; t++) {
			Vector v = game().inventoryFor(t);
			for (int k = 0; k < v.size(); k++) {
				n += ((Item) v.elementAt(k)).id == id ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void a_newGameMakesThePartyFromDataAndShowsTheStory() throws Exception {
		// From the menu idle at index 0, fire starts a new game.
		GameHarness.toMainMenu();
		GameHarness.key(-5);
		assertEquals("the story text", 77, GameScreen.screenId);
		assertEquals(3, game().party.size());
		hero = (Hero) game().party.elementAt(0);
		assertEquals("\u5c11\u4fa0", Hero.typeName[hero.typeId]);
		assertEquals(1, hero.level);
		assertEquals("base hp of the type", Hero.typeBase[0][0], hero.maxHp);
		assertEquals(hero.maxHp, hero.hp);
		assertEquals("the iron sword adds 8", hero.baseAttack + 8, hero.attack);
		assertEquals(Hero.POINTS_PER_LEVEL, hero.attributes[6]);
		assertEquals(3, count(0));
		assertEquals(2, count(9));
	}

	@Test
	public void b_savedGameContinuesWithTheSameParty() throws Exception {
		GameScreen saved = game();
		// Raises the hero to level 3, takes 7 hp, uses one id-0 item (3 to 2) and sets battleIndex
		// to 1 before saving to slot 2; each change is then checked on the loaded copy.
		Hero.recalcStats(hero, 3, true);
		hero.hp -= 7;
		saved.consumeItem((Item) saved.inventoryFor(0).elementAt(0));
		saved.battleIndex = 1;
		saved.saveGame(2);
		// Sends the canvas back to the menu; the loops wait for the press-any-key state and then
		// for the slid-in menu.
		GameHarness.canvas.pendingScreen = 21;
		GameHarness.canvas.nextScreen = 1;
		MenuScreen menu = (MenuScreen) GameHarness.canvas.screen;
		for (int i = 0; i < 400 && menu.subState != 5; i++) {
			GameHarness.frames(1);
		}
		GameHarness.key(-5);
		for (int i = 0; i < 400 && menu.subState != 4; i++) {
			GameHarness.frames(1);
		}
		// Down then fire picks menu item 1, continue.
		GameHarness.key(-2);
		GameHarness.key(-5);
		assertEquals("the slot list", 122, GameScreen.screenId);
		assertTrue(GameScreen.labels[2].indexOf("LV3") > 0);
		// Two downs reach slot 2; loading builds a new GameScreen that replaces the saved one as
		// the canvas screen.
		GameHarness.key(-2);
		GameHarness.key(-2);
		GameHarness.key(-5);
		assertNotSame(saved, game());
		assertSame(game(), GameHarness.canvas.screen);
		Hero loaded = (Hero) game().party.elementAt(0);
		assertEquals(1, game().battleIndex);
		assertEquals(3, loaded.level);
		assertEquals(hero.maxHp - 7, loaded.hp);
		assertEquals(hero.attributes[6], loaded.attributes[6]);
		assertEquals(hero.attack, loaded.attack);
		assertEquals(6, loaded.equipment[0].id);
		assertEquals(2, count(0));
		assertEquals(3, game().party.size());
		hero = loaded;
	}

	@Test
	public void c_attributesTabAllocatesPoints() throws Exception {
		int screen = GameScreen.screenId;
		game().showStatus(hero);
		assertEquals(20, GameScreen.screenId);
		CharacterScreen panel = game().panel;
		int points = hero.attributes[6];
		int root = hero.attributes[0];
		int maxHp = hero.maxHp;
		GameHarness.key(-5);
		assertEquals("point allocation", 4, panel.menuTab);
		// Two -4 presses and one -3 press leave one unspent point fewer; the point reaches
		// attribute 0 and maxHp only when fire confirms.
		GameHarness.key(-4);
		GameHarness.key(-4);
		GameHarness.key(-3);
		assertEquals(points - 1, hero.attributes[6]);
		GameHarness.key(-5);
		assertEquals(0, panel.menuTab);
		assertEquals(root + 1, hero.attributes[0]);
		assertEquals("confirm recalculates", maxHp + Hero.ATTRIBUTE_GAIN[0], hero.maxHp);
		// A second allocation is left with -7, which gives the point back and keeps the confirmed
		// values.
		GameHarness.key(-5);
		GameHarness.key(-2);
		GameHarness.key(-4);
		GameHarness.key(-7);
		assertEquals("back returns the points", points - 1, hero.attributes[6]);
		assertEquals(root + 1, hero.attributes[0]);
		GameHarness.key(-7);
		assertEquals("closed", screen, GameScreen.screenId);
		assertNull(game().currentView);
	}

	@Test
	public void d_skillsTabScrollsTheDescription() throws Exception {
		game().showStatus(hero);
		CharacterScreen panel = game().panel;
		// Relies on the panel that c_ left in the game: tab 1 lists skills, and fire opens
		// description tab 8.
		GameHarness.key(-4);
		assertEquals(1, panel.menuTab);
		GameHarness.key(-2);
		GameHarness.key(-5);
		assertEquals(8, panel.menuTab);
		assertTrue(CharacterScreen.wrappedLines.length > 1);
		GameHarness.key(-4);
		assertEquals(1, CharacterScreen.scroll);
		GameHarness.key(-7);
		assertEquals(1, panel.menuTab);
		assertEquals("the same skill", 1, panel.cursor);
	}

	@Test
	public void e_equipmentTabUnequipsAndDrops() throws Exception {
		// Uses the panel still open from d_; tab 2 is equipment.
		CharacterScreen panel = game().panel;
		GameHarness.key(-4);
		assertEquals(2, panel.menuTab);
		Item weapon = hero.weapon;
		GameHarness.key(-5);
		assertEquals(9, panel.menuTab);
		GameHarness.key(-5);
		assertEquals("asks first", 8, GameScreen.screenId);
		// The confirmation on screen 8 unequips the weapon into the type-1 bag; the loop waits for
		// the panel's screen 20.
		GameHarness.key(-5);
		assertNull(hero.weapon);
		assertTrue("back in the bag", game().inventoryFor(1).contains(weapon));
		assertEquals(hero.baseAttack, hero.attack);
		for (int i = 0; i < 200 && GameScreen.screenId != 20; i++) {
			GameHarness.frames(1);
		}
		assertEquals(2, panel.menuTab);
		GameHarness.key(-2);
		int bagged = count(6);
		// This sequence drops equipment[0], the id-6 item loaded in b_, so the bag count of id 6
		// stays the same.
		GameHarness.key(-5);
		GameHarness.key(-2);
		GameHarness.key(-5);
		GameHarness.key(-5);
		assertNull("dropped", hero.equipment[0]);
		assertEquals("and gone", bagged, count(6));
		assertEquals(hero.baseDefense, hero.defense);
	}

	@Test
	public void g_levelsAddGrowthAndPoints() throws Exception {
		// Level 4 adds three level-ups of 14 hp to the base 80 (122), and every level, the first
		// included, gives POINTS_PER_LEVEL points.
		Hero h = Hero.create(2, 1);
		Hero.recalcStats(h, 4, false);
		assertEquals(80 + 14 * 3, h.maxHp);
		assertEquals(4 * Hero.POINTS_PER_LEVEL, h.attributes[6]);
	}
}
