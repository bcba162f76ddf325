/*
 * Runs a turn-based battle as a state machine held in game.battleState: updateBattle advances it
 * each frame and drawBattle paints the matching scene. Units slide in (state 0), a slide (state 8)
 * leads to the turn-order bar (state 11), and drawTurnOrder's introTick animation starts the turn
 * of the unit at cursor and later moves cursor on. Player choices from the key handlers, or
 * planAction for enemies, become BattleAction entries on game.actionQueue, followed by
 * setState(2). State 2 applies queued actions one by one through Hero methods, then restarts the
 * cycle or settles the battle by battleResult. Most state is shared through the GameScreen
 * instance and its statics.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class BattleScreen {
	GameScreen game;
	GameCanvas canvas;
	
	/**
	 * Frame counter for the scroll animation in drawTurnOrder and for the pulse in
	 * drawCursorBrackets; state 11 resets it to 0 when a scroll begins, and the scroll's last
	 * phase resets it again.
	 */
	int introTick;
	/**
	 * Frame index of the command ring sequence drawn by drawFrame; onKeyPressed sets it back to 0
	 * whenever the highlighted command changes, so the ring animation replays.
	 */
	int fadeStep;
	/**
	 * 行动顺序中当前行动者的索引
	 */
	int cursor;
	boolean switchPending;
	/**
	 * True while drawTurnOrder plays its scroll. State 11 sets it once an icon reaches its
	 * threshold, and state 2 sets it when the queue empties with no result. It is cleared when a
	 * turn starts or the scroll ends.
	 */
	boolean scrolling;
	
	/**
	 * 提示框插值剩余步数
	 */
	int lerpSteps = 5;
	/**
	 * Eight values for event type 4: indexes 0-3 are the x, y, width and height that drawMessage
	 * outlines, and indexes 4-7 are the rectangle that handleEvent eases them toward.
	 */
	int[] barRect;
	/**
	 * Drops by one per player turn in startTurn and stops at -10; event type 5 waits until it is 0
	 * or below.
	 */
	int cooldown = 0;
	
	int scrollIndex = 0;
	
	private static int[][] offsets = {{ -18, 25 }, { -11, 9 }, { 4, -2 }, { 20, -13 }, { 41, -11 }, { 58, -2 }, { 73, 9 }, { 80, 26 }};

    /**
     * Extra unit drawn beside hero row 1 and ticked by updateBattle whenever it is non-null.
     */
    static Hero previewUnit;

    static Hero activeUnit;

    /**
     * Loaded by activateBerserk; tickTimer and drawTimer play its sequence 0 and release it at the
     * end.
     */
    Animation victoryAnim;

    /**
     * Frame of victoryAnim shown by drawTimer; tickTimer raises it on every second frameTick.
     */
    int timer = 0;
	
	public BattleScreen(GameScreen game, GameCanvas canvas) {
		super();
		this.game = game;
		this.canvas = canvas;
		introTick = 0;
		fadeStep = 0;
		cursor = 0;
		scrolling = false;
		switchPending = false;
	}
	
	/**
	 * 描绘战场
	 */
	void drawBattle(Graphics g) {
		// Paints the battle in layers. On the way it records each unit's frame width, height and
		// anchor, plus the actorX/actorY and targetX/targetY positions on game, so readers of
		// those fields see values from the latest paint. The color saved here is restored only on
		// the state 1 path outside the target picker.
		int c = g.getColor();
		// 填充背景
		g.setColor(0x363346);
		g.fillRect(0, 0, GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
		
		int space = 15;		
		// Layout height. In state 1 it is 135 on screens up to 300 px tall, else 260. In other
		// states it is the full canvas height below 300 px, shrunk by slideOffset during the
		// slides of states 8 and 9. Example: a 240 px canvas in state 8 with slideOffset 30 gives
		// 210.
		int height = ((GameScreen.canvas.getHeight() <= 300) ? 135 : 260);
		if (game.battleState != 1) {
			height = ((GameScreen.canvas.getHeight() < 300) ? GameScreen.canvas.getHeight() :
				260);
			if (GameScreen.canvas.getHeight() < 300) {
				height = GameScreen.canvas.getHeight();
				if (game.battleState == 8 || game.battleState == 9) {
					height -= game.slideOffset;
				}

			}
		}

		int px = game.heroBaseX;
		// focus is the vertical step between rows, and any value above 60 drops to 40. Example:
		// height 260 with sideSize 3 gives 86 - 20 = 66, which is replaced by 40; height 135 gives
		// 45 - 20 = 25.
		int py = ((GameScreen.canvas.getHeight() <= 300) ? 20 : (65 + height / 5));
		int focus = (height / GameScreen.sideSize) - 20;
		if (focus > 60)
			focus = 40;
		// Sides of two or fewer units are moved 30 px lower.
		if (GameScreen.sideSize <= 2)
			py += 30;

		// Enemies mirror the hero column from the right edge and share the heroes' top row.
		int ex2 = (GameScreen.canvas.getWidth() - game.heroBaseX);
		int ey2 = py;
		if (SceneOverlay.current == null) {
			g.drawImage(game.battleBackground, (GameScreen.canvas.getWidth() - game.battleBackground.getWidth()) / 2, 0, 0);
		}
		// randomInt picks one of four cases. Cases 0-2 set black, white or red, while case 3 keeps
		// the background color still set. The fill covers the background image, and units are
		// still drawn over it.
		if (game.flashing) {
			switch (ImageUtil.randomInt(GameScreen.random, 4)) {
			case 0:
				g.setColor(0, 0, 0);
				break;
			case 1:
				g.setColor(255, 255, 255);
				break;
			case 2:
				g.setColor(255, 0, 0);
				break;
			}
			g.fillRect(0, 0, GameScreen.canvas.getWidth(), GameScreen.canvas.getHeight());
		}
		// Horizontal shift added to every cursor x; it stays 0 in this method.
		int bx = 0;

		// When the current hero is in state 10, 1 or 6, enemies are painted first and heroes on
		// top; otherwise the order is reversed. Both branches record the same sizes and anchors.
		if (game.currentHero != null
				&& (game.currentHero.state == 10 || game.currentHero.state == 1 || game.currentHero.state == 6)) {
			for (int i = 0; i < game.enemies.length; i++) {
				if (game.enemies[i] != null) {
					// Enemy slots whose index is a multiple of 3 sit space px left of ex2, and the
					// rest space px right. enemyOffsets then adds the slide-in distance and
					// enemyShift moves the sprite back. Example: canvas 240 and heroBaseX 40 give
					// ex2 200, so slot 0 is at 185 and slot 1 at 215 before offsets.
					Hero.draw(game.enemies[i], g, Hero.animationOf(game.enemies[i].typeId, game),
							((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i] - game.enemyShift[i],
							ey2 + focus * i + 50, 1);

					// The anchor leaves out enemyShift and sits 5 px above the drawn y, so it
					// follows the slot rather than the sprite's movement.
					game.enemies[i].width = Animation.frameSize(Hero.animationOf(game.enemies[i].typeId, game),
							game.enemies[i].action, game.enemies[i].frame)[0];
					game.enemies[i].height = Animation.frameSize(Hero.animationOf(game.enemies[i].typeId, game),
							game.enemies[i].action, game.enemies[i].frame)[1];
					game.enemies[i].anchorX = ((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i];
					game.enemies[i].anchorY = ey2 + focus * i + 50 - 5;

					// targetX/targetY do include enemyShift, so they follow the sprite of
					// game.currentEnemy.
					if (game.enemies[i] == game.currentEnemy) {
						game.targetX = ((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i] - game.enemyShift[i];
						game.targetY = ey2 + focus * i + 50;
					}
				}
			}
			for (int i = 0; i < game.heroes.length; i++) {
				if (game.heroes[i] != null) {
					// Heroes sit at heroBaseX minus groupIds, which state 0 counts down to 0 as
					// they slide in, plus heroShift.
					Hero.draw(game.heroes[i], g, Hero.animationOf(game.heroes[i].typeId, game),
							(px - game.groupIds[i]) + game.heroShift[i], py + focus * i + 50, -1);

					game.heroes[i].width = Animation.frameSize(Hero.animationOf(game.heroes[i].typeId, game),
							game.heroes[i].action, game.heroes[i].frame)[0];
					game.heroes[i].height = Animation.frameSize(Hero.animationOf(game.heroes[i].typeId, game),
							game.heroes[i].action, game.heroes[i].frame)[1];
					game.heroes[i].anchorX = px - game.groupIds[i];
					game.heroes[i].anchorY = py + focus * i + 50 - 5;
					if (game.heroes[i] == game.currentHero) {
						game.actorX = (px - game.groupIds[i]) + game.heroShift[i];
						game.actorY = py + focus * i + 50;
					}
				}

			}

			// Effects are drawn after both sides, and only while their owner is in state 6.
			if (game.currentHero != null && game.currentHero.state == 6
					&& game.currentHero.effect != null) {
				game.currentHero.effect.draw(g);
			}
			if (game.currentEnemy != null && game.currentEnemy.state == 6 && game.currentEnemy.effect != null) {
				game.currentEnemy.effect.draw(g);
			}

		} else {
			// Same drawing as above with the sides in the other order, so enemies end up above
			// heroes.
			for (int i = 0; i < game.heroes.length; i++) {
				if (game.heroes[i] != null) {
					Hero.draw(game.heroes[i], g, Hero.animationOf(game.heroes[i].typeId, game),
							(px - game.groupIds[i]) + game.heroShift[i], py + focus * i + 50, -1);

					game.heroes[i].width = Animation.frameSize(Hero.animationOf(game.heroes[i].typeId, game),
							game.heroes[i].action, game.heroes[i].frame)[0];
					game.heroes[i].height = Animation.frameSize(Hero.animationOf(game.heroes[i].typeId, game),
							game.heroes[i].action, game.heroes[i].frame)[1];
					game.heroes[i].anchorX = px - game.groupIds[i];
					game.heroes[i].anchorY = py + focus * i + 50 - 5;
					if (game.heroes[i] == game.currentHero) {
						game.actorX = (px - game.groupIds[i]) + game.heroShift[i];
						game.actorY = py + focus * i + 50;
					}
				}

			}
	
			for (int i = 0; i < game.enemies.length; i++) {
				if (game.enemies[i] != null) {
					Hero.draw(game.enemies[i], g, Hero.animationOf(game.enemies[i].typeId, game),
							((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i] - game.enemyShift[i],
							ey2 + focus * i + 50, 1);

					game.enemies[i].width = Animation.frameSize(Hero.animationOf(game.enemies[i].typeId, game),
							game.enemies[i].action, game.enemies[i].frame)[0];
					game.enemies[i].height = Animation.frameSize(Hero.animationOf(game.enemies[i].typeId, game),
							game.enemies[i].action, game.enemies[i].frame)[1];
					game.enemies[i].anchorX = ((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i];
					game.enemies[i].anchorY = ey2 + focus * i + 50 - 5;
					if (game.enemies[i] == game.currentEnemy) {
						game.targetX = ((i % 3 == 0) ? (ex2 - space) : (ex2 + space)) + game.enemyOffsets[i] - game.enemyShift[i];
						game.targetY = ey2 + focus * i + 50;
					}
				}
			}
		
			if (game.currentHero != null && game.currentHero.state == 6
					&& game.currentHero.effect != null) {
				game.currentHero.effect.draw(g);
			}
			if (game.currentEnemy != null && game.currentEnemy.state == 6 && game.currentEnemy.effect != null) {
				game.currentEnemy.effect.draw(g);
			}
		
		}
		// Shares hero row 1 and heroShift[1], so heroShift needs at least two entries whenever
		// previewUnit is set.
		if (previewUnit != null) {
			Hero.draw(previewUnit, g, Hero.animationOf(previewUnit.typeId, game), (px + 50) - game.previewOffset
					+ game.heroShift[1], py + focus * 1 + 50, -1);
		}

		if (game.battleState == 1) {
			// Maps bagIndex to a 14 px column of bagIcons: 0 to 0, 1 to 3, 2 to 1 and 3 to 2. Any
			// other value draws no icon.
			int main = -1;
			if (GameScreen.bagIndex == 0) {
				main = 0;
			} else if (GameScreen.bagIndex == 1) {
				main = 3;
			} else if (GameScreen.bagIndex == 2) {
				main = 1;
			} else if (GameScreen.bagIndex == 3) {
				main = 2;
			}
			if (main != -1) {
				ImageUtil.drawRegion(g, game.bagIcons, main * 14, 0, 14, 14, 0, 5, 5, 0);
			}
			int ax = 0;
			int ay = 0;
			int w = 0;
			int l = game.actorIndex;

			// Screen 88 is the target picker opened by beginTargeting. The cursor marks
			// targetIndex in the list chosen by targetingEnemies.
			if (GameScreen.screenId == 88) {
				if (!game.targetingEnemies) {
					int w_h[] = Animation.frameSize(Hero.animationOf(game.heroes[game.targetIndex].typeId, game),
							game.heroes[game.targetIndex].action, game.heroes[game.targetIndex].frame);
					int fx = (px + space);
					int fy = py + focus * game.targetIndex + 50 - w_h[1] / 2 - 10;
					// Transform 2 flips the cursor for the hero side; the enemy side uses
					// transform 0.
					ImageUtil.drawTransformed(g, 2, GameScreen.cursorImage, fx + bx, fy, 0, 0, GameScreen.cursorImage.getWidth(),
							GameScreen.cursorImage.getHeight(), 0);
					game.drawUnitInfo(g, game.heroes[game.targetIndex], -1);
					if (game.heroes[game.targetIndex] != null) {

						game.drawUnitInfo(g, game.heroes[game.targetIndex], -1);

					}
				} else {
					int w_h[] = Animation.frameSize(Hero.animationOf(game.enemies[game.targetIndex].typeId, game),
							game.enemies[game.targetIndex].action, game.enemies[game.targetIndex].frame);
					// The enemy cursor sits 35 px left of its slot column and jitters left by 0 or
					// 2 px, switching every 6 frames.
					int fx = ((game.targetIndex % 3 == 0) ? (ex2 - space) : (ex2 + space)) - 15 - 20;
					int fy = ey2 + focus * game.targetIndex + 50 - w_h[1] / 2 - 10;
					ImageUtil.drawTransformed(g, 0, GameScreen.cursorImage, fx + bx - GameScreen.frameTick / 6 % 2 * 2, fy, 0, 0, GameScreen.cursorImage
							.getWidth(), GameScreen.cursorImage.getHeight(), 0);
					game.drawUnitInfo(g, game.enemies[game.targetIndex], 1);
					if (game.enemies[game.targetIndex] != null) {

						game.drawUnitInfo(g, game.enemies[game.targetIndex], 1);
					}
				}
				// Returning here leaves out the turn-order bar, timing panel, floating numbers and
				// event overlay while a target is being picked. It also skips drawTurnOrder's
				// scroll logic for those frames.
				return;
			} else {

				int ey3 = 0;

				int w_h[] = null;
				Hero target = null;
				// actorIndex counts heroes first, then enemies: with sideSize 3, index 4 selects
				// enemies[1]. ey3 is the side value passed to drawUnitInfo.
				if (game.actorIndex < GameScreen.sideSize) {
					ey3 = -1;
					w_h = Animation.frameSize(Hero.animationOf(game.heroes[game.actorIndex].typeId, game),
							game.heroes[game.actorIndex].action, game.heroes[game.actorIndex].frame);
					target = game.heroes[game.actorIndex];
				} else {
					ey3 = 1;
					w_h = Animation.frameSize(Hero.animationOf(game.enemies[game.actorIndex - GameScreen.sideSize].typeId, game),
							game.enemies[game.actorIndex - GameScreen.sideSize].action,
							game.enemies[game.actorIndex - GameScreen.sideSize].frame);
					target = game.enemies[game.actorIndex - GameScreen.sideSize];
				}
				int mx = 0;
				int my = 0;
				int atype = 0;
				// The actor cursor bounces only while commands are locked; transform 2 points it
				// at the hero side and 0 at the enemy side.
				if (l < GameScreen.sideSize) {
					mx = (px + 10)
							+ ((!game.canCommand) ? GameScreen.frameTick / 6 % 2 * 2 : 0);
					my = py + focus * l + 50 - w_h[1] / 2 - 10;
					atype = 2;
				} else {
					mx = (ex2 - space) - 10
							- ((!game.canCommand) ? GameScreen.frameTick / 6 % 2 * 2 : 0);
					my = ey2 + focus * l + 50 - w_h[1] / 2 - 10;
					atype = 0;
				}
				ImageUtil.drawTransformed(g, atype, GameScreen.cursorImage, mx + bx, my, 0, 0, GameScreen.cursorImage
						.getWidth(), GameScreen.cursorImage.getHeight(), 0);
				if (l < GameScreen.sideSize) {
					// The command ring shows only for a hero actor who can command and whose ring
					// is not hidden.
					if (game.canCommand && !game.commandRingHidden) {
						drawFrame(g, game.commandIndex);
					}
				}

				game.drawUnitInfo(g, target, ey3);

				g.setColor(c);
				// While commands are locked, an acting hero that has not acted and can act gets a
				// ready marker beside the cursor. Its frame flips every 3 frames.
				if (!game.canCommand && l < GameScreen.sideSize) {
					if (!game.heroes[l].acted && isTargetable(game.heroes[l])) {
						ImageUtil.drawTile(GameScreen.canvas, g, game.readyIcon, mx + bx
								+ GameScreen.cursorImage.getWidth(), my - 9, 14, 21, GameScreen.frameTick / 3 % 2);
						
					}

				}

			}
		} else {
			if (game.battleState == 8) {
				
			} else if (game.battleState == 9) {
		
			}
		}

		// drawTurnOrder also drives turns. While scrolling it advances introTick and cursor and
		// can start a player or enemy turn, so turn flow depends on this paint running each frame.
		// turnOrder[cursor] must be non-null for the next call.
		drawTurnOrder(g, game.turnOrder);
		game.drawUnitInfo(g, game.turnOrder[cursor], game.turnOrder[cursor].side);
		// The timing panel shows sequence 0 while the press is pending (0) or missed (2), and
		// sequence 1 after a hit (1), as set by onKeyPressed.
		if (game.battleState == 2) {
			if (GameScreen.timingPrompt) {
				int a2x = canvas.getWidth() / 2;
				int a2y = (canvas.getHeight() - 100);

				if (GameScreen.timingResult == 0 || GameScreen.timingResult == 2) {
					Animation.draw(game.listPanel, g, a2x, a2y, 0,
							GameScreen.frameTick / 3 % Animation.frameCount(game.listPanel, 0), false);
				} else if (GameScreen.timingResult == 1) {
					Animation.draw(game.listPanel, g, a2x, a2y, 1,
							GameScreen.frameTick / 3 % Animation.frameCount(game.listPanel, 1), false);
				}
			}
		}

		// Floating numbers go last so they stay above units and effects.
		for (int i = 0; i < game.heroes.length; i++) {

			if (game.heroes[i] != null) {

				drawUnit(g, game.heroes[i], px - game.groupIds[i] + game.heroShift[i], py + focus
						* i + 50, Hero.animationOf(game.heroes[i].typeId, game), -1);

			}

		}
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null) {

				drawUnit(g, game.enemies[i], ex2 + game.enemyOffsets[i] - game.enemyShift[i], ey2 + focus
						* i + 50, Hero.animationOf(game.enemies[i].typeId, game), 1);

			}

		}
		// The popup and the event overlay are drawn above everything else.
		if (GameScreen.popup != null) {
			game.drawPopup(g);
		}
		if (game.currentEvent != null) {
			drawMessage(g);
		}

	}
	
	/**
	 * 描绘单位头上飘出的数字
	 */
	private void drawUnit(Graphics g, Hero hero, int cx, int cy, Animation anim, int side) {
		// Draws and ages the hero's floating numbers in order; each stays until its age reaches
		// maxAge, then it is removed.
		int maxAge = 13;
		StatusEffect number = new StatusEffect();
		for (int i = 0; i < hero.numbers.size(); i++) {
			number = (StatusEffect) hero.numbers.elementAt(i);
			// If the second number is fewer than 4 ages behind the first, the method stops. That
			// number and every later one wait unaged while the first keeps ageing, so they appear
			// staggered. Example: ages 5 and 2 differ by 3, so only the first is shown this frame.
			if(i == 1 && ((StatusEffect)hero.numbers.elementAt(0)).age - number.age < 4){
				return;
			}
			if (number.age < maxAge) {
				// Each number drifts 2 px per unit of dx and dy. It starts 10 px further left per
				// unit of hero.side and begins above half the current frame height.
				GameScreen.drawSmallNumber(g, number.value, (cx - 15) + number.dx * 2 - hero.side * 10,
						(cy - 10) - number.dy * 2 - Animation.frameSize(anim, hero.action, hero.frame)[1]
								/ 2 + 15);
			} else {
				// Stepping i back keeps the next element, which has shifted into slot i, from
				// being skipped.
				hero.numbers.removeElementAt(i--);
				continue;
			}
			// Ageing and movement happen after drawing, with the side argument passed on to
			// StatusEffect.update.
			number.update(side);
		}
	}
	
	void drawMessage(Graphics g) {
		int c = g.getColor();
		// Type 1 shows eventText in a box fitted to the text. Type 2 shows eventCommand in a fixed
		// wide box near the top. Type 4 outlines barRect with three nested red rounded rectangles.
		// Other types draw nothing.
		switch (game.currentEvent.type) {
		case 1:
			if (game.eventText == null) {
				return;
			}
			// Left edge that centers a box 40 px wider than the text. Example: canvas 240 and text
			// 100 wide give 50, with a 140 px box.
			int w = (canvas.getWidth() - GameCanvas.font.stringWidth(game.eventText) - 40) / 2;
			int h = 70;
			GameScreen.drawFrame(g, w, h, GameCanvas.font.stringWidth(game.eventText) + 40, GameCanvas.font
					.getHeight()
					+ 10);
			g.setColor(0xFFF288);
			g.drawString(game.eventText, w + 20, h + 5, 0);
			break;
		case 2:
			g.setColor(0xFFF288);
			int x = 50;
			int y = 50;
			GameScreen.drawFrame(g, x, y, canvas.getWidth() - 100, GameCanvas.font.getHeight() + 10);
			g.drawString(game.eventCommand, (canvas.getWidth() - GameCanvas.font
					.stringWidth(game.eventCommand)) / 2, y + 5, 0);
			break;
		case 4:
			g.setColor(0xFF0000);
			g.drawRoundRect(barRect[0], barRect[1], barRect[2], barRect[3], 5, 5);
			g.drawRoundRect(barRect[0] + 1, barRect[1] + 1, barRect[2] - 2,
					barRect[3] - 2, 5, 5);
			g.drawRoundRect(barRect[0] + 2, barRect[1] + 2, barRect[2] - 4,
					barRect[3] - 4, 5, 5);
			break;
		}
		g.setColor(c);
	}
	
	// 是否可行动
	boolean isTargetable(Hero h) {
		// Only debuff types 3 and 4 stop a unit; no debuff, or any other type, lets it act.
		// Drawing, turn order and action execution all use this test.
		if (h.debuff == null) {
			return true;
		} else if (h.debuff.type == 3 || h.debuff.type == 4) {// 睡眠或冰冻状态不可行动
			return false;
		}
		return true;
	}
	
	void drawFrame(Graphics g, int sequence) {
		int x = canvas.getWidth() / 2;
		int y = canvas.getHeight() / 2;
		// Advances one frame per paint and stops once it equals the sequence's frame count.
		if (fadeStep < Animation.frameCount(game.commandRing, sequence)) {
			fadeStep++;
		}

		Animation.draw(game.commandRing, g, x, y, sequence, fadeStep, false);
	}
	

	
	int countAlive(Vector heroes) {
		// Counts units whose alive flag is set; every element must be a Hero.
		int n = heroes.size();
		int c = 0;
		for (int i = 0; i < n; i++) {
			if (((Hero) heroes.elementAt(i)).alive) {
				c++;
			}
		}
		return c;
	}
	
	/**
	 * 描绘所在的小队成员的行动顺序
	 */
	void drawTurnOrder(Graphics g, Hero[] heroes) {
		// 所有行动者图标的总宽度
		int wrapWidth = countActive() * 20;
		// 纵向位置
		int y = 30;
		// 居中偏移
		int offset = (canvas.getWidth() - wrapWidth) / 2;
		// 绘制半透明条 (20px 高)
		GameScreen.fillAlphaRect(g, 0, y, canvas.getWidth(), 20, 0x88000000);
		// 描绘上下边线
		g.setColor(0x000000);
		g.drawLine(0, y, canvas.getWidth(), y);
		g.drawLine(0, y + 20, canvas.getWidth(), y + 20);
		int i, x, a;
		// Each scroll frame first raises introTick, which selects a phase. Ticks 1-9 hold the
		// icons and bracket the unit at cursor. Ticks 10-19 slide icons toward their targets.
		// Ticks 20-40 drop that unit's icon into the bar while the others shift right. Tick 41
		// ends the scroll and moves cursor on.
		if (scrolling) {
			introTick++;
			if (introTick < 10) {
				for (i = 0; i < heroes.length; i++) {
					if (heroes[i] != null && heroes[i].alive) {
						ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[i]), 0, 20, 20, 0,
								heroes[i].iconX, y, 0);
						if (!isTargetable(heroes[i])) {
							g.drawImage(game.disabledIcon, heroes[i].iconX + 1, y + 1, 0);
						}
					}
				}
				// 当前行动者的选框
				drawCursorBrackets(g, heroes[cursor].iconX - 4, y - 4);
				// On tick 9 the unit at cursor gets its turn and scrolling stops with introTick
				// still 9. When state 2 later sets scrolling again, the animation resumes at tick
				// 10 and plays the remaining phases.
				if (introTick == 9) {
					if (game.turnOrder[cursor] != null && game.turnOrder[cursor].alive) {
						if (game.turnOrder[cursor].side == -1) {
							// beginPlayerTurn returns false for a hero held by debuff 3 or 4, and
							// the scroll then just continues.
							if (beginPlayerTurn(game.turnOrder[cursor])) {
								// 己方进入战斗指令的时候，停止滚动
								scrolling = false;
								return;
							}
						} else if (game.turnOrder[cursor].side == 1
								&& game.turnOrder[cursor].alive) {// 轮到敌方行动
							// For an enemy turn the acting enemy goes into currentEnemy, and
							// startRandomTurn picks its hero target and queues the action.
							// battleState is 1 at this point, so its setState(2) passes through
							// the slide state 9 first.
							game.battleState = 1;
							game.currentEnemy = game.turnOrder[cursor];
							GameScreen.timingPrompt = false;
							scrolling = false;
							startRandomTurn();
							return;
						}
					}
				}
			} else if (introTick < 20) {
				if (introTick == 10) {
					// 计算各图标的目标位置，当前行动者之前的排在前面
					offset = (canvas.getWidth() - wrapWidth) / 2;
					// Targets run from the unit just before cursor back to index 0, then from the
					// last index down to cursor, 20 px apart, so the current unit lands rightmost.
					// Example: 4 alive units, cursor 2 and offset 80 give unit 1 at 80, unit 0 at
					// 100, unit 3 at 120 and unit 2 at 140.
					for (x = 0, a = cursor - 1; a >= 0; a--) {
						if (heroes[a] != null && heroes[a].alive) {
							heroes[a].iconTarget = offset + x;
							x += 20;
						}
					}
					for (a = heroes.length - 1; a >= cursor; a--) {
						if (heroes[a] != null && heroes[a].alive) {
							heroes[a].iconTarget = offset + x;
							x += 20;
						}
					}
				}
				// 所有人图标逐步滑动至目标位置
				for (i = 0; i < heroes.length; i++) {
					if (heroes[i] != null && heroes[i].alive) {
						if (heroes[i].iconX < heroes[i].iconTarget) {
							heroes[i].iconX++;
						} else if (heroes[i].iconX > heroes[i].iconTarget) {
							heroes[i].iconX--;
						}
						ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[i]), 0, 20, 20, 0,
								heroes[i].iconX, y, 0);
						if (!isTargetable(heroes[i])) {
							g.drawImage(game.disabledIcon, heroes[i].iconX + 1, y + 1, 0);
						}
					}
				}
			} else if (introTick < 41) {
				// 当前行动者图标移到起始位置
				heroes[cursor].iconX = offset;
				// At tick 20 the other icons snap to the same order, starting at offset and
				// leaving out the current unit. The current icon is pinned to offset and drawn at
				// y = introTick - 8, moving from 12 down to 32 over the phase.
				if (introTick == 20) {
					// 标记其他人图标的初始位置
					for (x = 0, a = cursor - 1; a >= 0; a--) {
						if (heroes[a] != null && heroes[a].alive) {
							heroes[a].iconX = offset + x;
							x += 20;
						}
					}
					for (a = heroes.length - 1; a > cursor; a--) {
						if (heroes[a] != null && heroes[a].alive) {
							heroes[a].iconX = offset + x;
							x += 20;
						}
					}
				}
				// 绘制当前行动者图标
				ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[cursor]), 0, 20, 20, 0,
						heroes[cursor].iconX, introTick - 8, 0);

				// 其他图标向右滑动
				for (i = 0; i < heroes.length; i++) {
					if (i != cursor && heroes[i] != null && heroes[i].alive) {
						// The other icons move 1 px per frame for ticks 20-40, 21 px in all, which
						// clears the 20 px slot at offset for the current icon.
						heroes[i].iconX++;
						ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[i]), 0, 20, 20, 0,
								heroes[i].iconX, y, 0);
						if (!isTargetable(heroes[i])) {
							g.drawImage(game.disabledIcon, heroes[i].iconX + 1, y + 1, 0);
						}
					}
				}
			} else {
				// Ends the scroll: cursor moves to the next slot with wraparound, and statuses
				// tick for the first live unit found from there.
				scrolling = false;
				introTick = 0;

				if (cursor < game.turnOrder.length - 1) {
					cursor++;
				} else {
					cursor = 0;
				}

				// If the new slot is empty or dead, attempts walks forward with wraparound to the
				// first live unit and ticks only that one before the survivor check below.
				int attempts = cursor;
				if (game.turnOrder[attempts] != null && game.turnOrder[attempts].alive) {
					// 存活者的状态回合递减
					tickStatus(game.turnOrder[attempts]);
				} else {
					while (game.turnOrder[attempts] == null || !game.turnOrder[attempts].alive) {
						if (attempts < game.turnOrder.length - 1) {
							attempts++;
						} else {
							attempts = 0;
						}
						// 存活者的状态回合递减
						if (game.turnOrder[attempts] != null && game.turnOrder[attempts].alive) {
							tickStatus(game.turnOrder[attempts]);
						}
					}
				}
				if (!game.hasSurvivors(true) || !game.hasSurvivors(false)) {
					// a status downed the last unit of a side: the action queue ends the battle
					game.battleResult = game.hasSurvivors(true) ? 1 : -1;
					setState(2);
					return;
				}
				// cursor then skips empty, dead and debuff 3 or 4 slots without ticking them
				// again. The loop ends only when some unit in turnOrder is alive and able to act.
				// switchPending is cleared on every skip.
				while (game.turnOrder[cursor] == null || !game.turnOrder[cursor].alive
						|| !isTargetable(game.turnOrder[cursor])) {
					if (cursor < game.turnOrder.length - 1) {
						cursor++;
					} else {
						cursor = 0;
					}
					switchPending = false;
				}
			}
			// Draws only if the phase code above cleared scrolling this frame; while the scroll
			// continues, the phase code has already drawn the icons.
			for (int i2 = 0; i2 < heroes.length; i2++) {
				if (scrolling) {
					continue;
				}
				if (heroes[i2] != null && heroes[i2].alive) {
					ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[i2]), 0, 20, 20, 0,
							heroes[i2].iconX, y, 0);
					if (!isTargetable(heroes[i2])) {
						g.drawImage(game.disabledIcon, heroes[i2].iconX + 1, y + 1, 0);
					}
				}
			}
		}
	
		// Outside a scroll the icons rest at iconX. A unit whose flash flag is set is covered by a
		// white square for one paint, and the flag is then cleared.
		for (int i2 = 0; i2 < heroes.length; i2++) {
			if (scrolling) {
				continue;
			}
			if (heroes[i2] != null && heroes[i2].alive) {
				ImageUtil.drawRegion(g, game.turnIcons, iconOffset(heroes[i2]), 0, 20, 20, 0, heroes[i2]
						.iconX, y, 0);
				if (!isTargetable(heroes[i2])) {
					g.drawImage(game.disabledIcon, heroes[i2].iconX + 1, y + 1, 0);
				}
				if (heroes[i2].flash) {
					g.setColor(255, 255, 255);
					g.fillRect(heroes[i2].iconX, y, 20, 20);
					heroes[i2].flash = false;
				}
			}
		}
		
	}
	
	private void drawCursorBrackets(Graphics g, int x, int y) {
		// Draws the four L-shaped corners of a 29 px box. outerGap, introTick mod 3, pulls every
		// corner 0-2 px inward for a pulsing frame.
		g.setColor(0xF9DC77);
		int width = 29;
		int length = 10;
		int thickness = 4;
		int innerGap = 0;
		int outerGap = introTick % 3;
		int ix = x + outerGap;
		int iy = y + outerGap;
		// ix2 is where a 10 px top or bottom stroke must start to end at the box's right edge, and
		// ix3 is the 4 px wide right stroke inside it. Example: x 96 and gap 0 give ix2 115 and
		// ix3 121, with the box covering 96 to 124.
		int ix2 = x - outerGap + width - length;
		int ix3 = ix2 + length - thickness;
		int iy2 = y - outerGap + width - length;
		int iy3 = iy2 + length - thickness;
		// 画四个角，一次画两笔
		g.fillRect(ix, iy, length, thickness);// ┏上
		g.fillRect(ix, iy + thickness, thickness, length - thickness);// ┏左
		g.fillRect(ix2, iy, length, thickness);// ┓上
		g.fillRect(ix3, iy + thickness + innerGap, thickness, length
				- thickness);// ┓右
		g.fillRect(ix, iy3, length, thickness);// ┗下
		g.fillRect(ix, iy2, thickness, length - thickness);// ┗左
		g.fillRect(ix2, iy3, length, thickness);// ┛下
		g.fillRect(ix3, iy2, thickness, length - thickness);// ┛右
	}
	
	int iconOffset(Hero hero) {
		// Column of the 20 px icon strip: types 0, 1 and 2 each get their own column, and every
		// other type shares column 60.
		switch (hero.typeId) {
		case 0:
			return 0;
		case 1:
			return 20;
		case 2:
			return 40;
		default:
			return 60;
		}
	}
	
	void drawSelectTarget(Graphics g) {
		// Paints the battle, then a title bar across the top with a fixed caption centered in
		// white, restoring the color afterwards.
		drawBattle(g);
		int c = g.getColor();
		int w = canvas.getWidth();
		// 总体偏移
		int h = 0;
		GameScreen.drawFrame(g, 0, h, w, GameCanvas.font.getHeight() + 4);
		g.setColor(255, 255, 255);
		String str = "\u8bf7\u9009\u62e9\u76ee\u6807";
		int x = (w - GameCanvas.font.stringWidth(str)) / 2;
		ImageUtil.drawText(canvas, g, str, x, h + 2, 0, GameCanvas.font);
		g.setColor(c);
	}
	
	void startRetreat() {
		// Enters the state 8 slide from 0; updateBattle adds 6 per frame until slideDistance, then
		// moves to state 11.
		game.battleState = 8;
		game.slideOffset = 0;
	}

	/**
	 * 切换战斗状态，指令界面中先经过收起过渡
	 * @param state
	 */
	void setState(int state) {
		// From state 1 the requested state waits in nextState while state 9 counts slideOffset
		// down by 6 per frame; from any other state it applies at once. Example: slideDistance 60
		// takes 10 frames before nextState becomes battleState.
		if (game.battleState == 1) {
			game.battleState = 9;// 切换状态
			game.slideOffset = game.slideDistance;
			game.nextState = state;
		} else {
			game.battleState = state;
		}
	}

	/**
	 * 移除固定位置的单位
	 * @param src
	 * @param index
	 * @return
	 */
	Hero[] removeAt(Hero[] src, byte index) {
		// Returns a copy one shorter, with the element at index left out and the order kept. index
		// must be inside src, and the byte counters limit src to 127 entries. Example: [a, b, c]
		// with index 1 gives [a, c].
		Hero[] newList = new Hero[src.length - 1];
		byte count = 0;
		for (byte i = 0; i < src.length; i++) {
			if (i != index) {
				newList[count] = src[i];
				count++;
			}
		}
		return newList;
	}
	
	void handleEvent(GameEvent event) {
		// Called once per update for game.currentEvent. Type 0 runs the script step, type 4 eases
		// barRect, type 5 waits for cooldown and type 6 waits for the timing prompt. Other types
		// move on only through the key handlers.
		switch (event.type) {
		case 0:
			game.runScriptEvent();
			break;
		case 4:
			// Each step moves every value by the remaining distance divided by the steps left, and
			// the last step snaps to the target. Example: from 0 to 100 with 5 steps the values go
			// 20, 40, 60, 80, then 100.
			if (lerpSteps == 1) {
				for (byte i = 0; i < 4; i++) {
					barRect[i] = barRect[i + 4];
				}
			} else {
				for (byte i = 0; i < 4; i++) {
					barRect[i] += (barRect[i + 4] - barRect[i]) / lerpSteps;
				}
			}
			lerpSteps--;
			if (lerpSteps == 0) {
				advanceEvent();
			}
			break;
		case 5:
			// Clamps a negative cooldown back to 0 as the event ends.
			if (cooldown <= 0) {
				cooldown = 0;
				advanceEvent();
			}
			break;
		case 6:
			// Moves on once timing is enabled and the prompt is showing but not yet answered.
			if (GameScreen.timingEnabled) {
				if (GameScreen.timingResult == 0 && GameScreen.timingPrompt) {
					advanceEvent();
				}
			}
			break;
		}
	}

	void advanceEvent() {
		// Clears the current event and the wait flag, then starts the head of eventQueue. An empty
		// or null queue leaves no current event.
		game.currentEvent = null;
		game.eventWaiting = false;
		if (game.eventQueue != null && game.eventQueue.size() > 0) {
			game.currentEvent = (GameEvent) game.eventQueue.elementAt(0);
			game.eventQueue.removeElementAt(0);
			game.startEvent(game.currentEvent);
		}
	}

	int countActive() {
		// Counts live units not held by debuff 3 or 4. The count sizes and centers the turn-order
		// bar and sets state 11's threshold.
		int c = 0;
		for (byte i = 0; i < game.turnOrder.length; i++) {
			if (game.turnOrder[i] != null) {
				if (game.turnOrder[i].alive && isTargetable(game.turnOrder[i])) {
					c++;
				}
			}
		}
		return c;
	}
	
	void updateBattle() {
		// Order matters: the current event is stepped first, and while eventWaiting is set nothing
		// else runs, not even animations.
		if (game.currentEvent != null) {
			handleEvent(game.currentEvent);
		}
		// 事件等待中，其他逻辑不再执行
		if (game.eventWaiting) {
			return;
		}
		// showCommand is called on each state 1 update until game.commandShown is set.
		if (game.battleState == 1 && !game.commandShown) {
			game.showCommand();
		}
		// Without a battle background nothing below runs, including the idle animations.
		if (game.battleBackground == null) {
			return;
		}
		if (game.battleState == 0) {
			// 开场依次滑入
			int i;
			boolean f = true;
			// Each update moves only the first enemy whose offset is not 0, by 10 px, clamped at
			// 0. After all enemies are in place, the heroes' groupIds slide the same way. Example:
			// offsets {60, 40} take 6 updates, then 4.
			for (i = 0; i < game.enemyOffsets.length; i++) {
				if (game.enemyOffsets[i] != 0) {
					f = false;
					game.enemyOffsets[i] -= 10;
					if (game.enemyOffsets[i] < 0) {
						game.enemyOffsets[i] = 0;
					}
					break;
				}
			}
			if (f) {
				f = true;
				for (i = 0; i < game.groupIds.length; i++) {
					if (game.groupIds[i] != 0) {
						f = false;
						game.groupIds[i] -= 10;
						if (game.groupIds[i] < 0) {
							game.groupIds[i] = 0;
						}
						break;
					}
				}
				// Once every unit is in place, the slide of state 8 begins.
				if (f) {
					startRetreat();
				}

			}
		} else if (game.battleState == 10) {
			// Victory pose: alive heroes keep animating.
			for (byte j = 0; j < game.heroes.length; j++) {
				if (game.heroes[j] != null && game.heroes[j].alive) {
					Hero.update(game.heroes[j]);
				}
			}
		} else if (game.battleState == 11) {// 行动顺序条滚动
			// check is the canvas width minus the bar's left edge and one icon. Example: canvas
			// 240 with 4 able units gives offset 80 and check 140. Every live icon moves 1 px
			// right per update until one reaches check.
			int check = canvas.getWidth()
					- ((canvas.getWidth() - countActive() * 20) / 2 + 20);
			for (byte i = 0; i < game.turnOrder.length; i++) {
				if (!scrolling) {
					if (game.turnOrder[i] != null && game.turnOrder[i].alive) {
						game.turnOrder[i].iconX++;
						// 图标到达位置后开始行动顺序动画
						if (game.turnOrder[i].iconX >= check) {
							// The !scrolling guard stops further moves this update. Resetting
							// introTick makes the new scroll start at tick 1, with the turn start
							// at tick 9.
							scrolling = true;
							introTick = 0;
						}
					}
				}
			}
		} else if (game.battleState == 8) {
			// When the slide completes, every live unit gets its side flag (-1 for heroes, 1 for
			// enemies) and its pose reset before the turn-order bar takes over.
			game.slideOffset += 6;
			if (game.slideOffset >= game.slideDistance) {
				game.slideOffset = game.slideDistance;
				game.battleState = 11;
				for (byte i = 0; i < game.heroes.length; i++) {
					if (game.heroes[i] != null && game.heroes[i].alive) {
						game.heroes[i].side = -1;
						Hero.resetPose(game.heroes[i]);
					}
				}
				for (byte i = 0; i < game.enemies.length; i++) {
					if (game.enemies[i] != null && game.enemies[i].alive) {
						game.enemies[i].side = 1;
						Hero.resetPose(game.enemies[i]);
					}
				}
			}
		} else if (game.battleState == 9) {
			// The reverse slide requested by setState; when it reaches 0, the stored nextState
			// takes effect.
			game.slideOffset -= 6;
			if (game.slideOffset <= 0) {
				game.slideOffset = 0;
				game.battleState = game.nextState;
			}
		} else if (game.battleState == 2) {
			// A new action starts only when the current hero and enemy are absent or in state 0,
			// and each unit in game.targets is in state 0 or 8.
			int size = game.actionQueue.size();
			if ((game.currentHero == null || game.currentHero.state == 0)
					&& (game.currentEnemy == null || game.currentEnemy.state == 0)
					&& noBlockingUnits(game.targets)) {
				if (size > 0) {
					// 动作间隔
					game.actionDelay--;
					// Once an action is taken, actionDelay is set to 15, so the next action waits
					// 15 idle updates.
					if (game.actionDelay <= 0) {
						game.actionDelay = 15;
						// 取出最前的动作
						BattleAction action = (BattleAction) game.actionQueue.elementAt(0);
						game.actionQueue.removeElementAt(0);
						// target holds the acting unit, not the one being hit. Every early return
						// below drops the action, which has already left the queue.
						Hero target = action.actor;
						// During execution currentHero always holds the hero-side unit and
						// currentEnemy the enemy-side unit, whichever side acts. Side -1 means a
						// hero acts and side 1 an enemy.
						switch (action.kind) {
						case 1:// 物理攻击
							// A target that died before its turn is replaced with the first live
							// unit of that side. pickFirstAlive may return a dead or null slot 0
							// when none is alive, so both checks follow.
							if (action.targets[0] == null) {
								return;
							}
							if (action.side == -1) {
								game.currentHero = action.actor;
								game.currentEnemy = action.targets[0];
								
								// 目标已阵亡时改选首个存活者
								if (!game.currentEnemy.alive) {
									game.currentEnemy = pickFirstAlive(game.enemies);
								}
								if (game.currentEnemy == null) {
									return;
								}
								if (!game.currentEnemy.alive) {
									return;
								}
							} else if (action.side == 1) {
								game.currentEnemy = action.actor;
								game.currentHero = action.targets[0];
								if (!game.currentHero.alive) {
									game.currentHero = pickFirstAlive(game.heroes);
								}
								if (game.currentHero == null) {
									return;
								}
								if (!game.currentHero.alive) {
									return;
								}
							}
							if (!target.alive) {
								return;
							}
							if (!isTargetable(target)) {
								return;
							}
							// amount comes signed from the planner, negative for damage. Critical
							// and normal hits differ only in the default text logged after the
							// actor's name.
							Hero.attack(target, action.amount, action.critical,
									action.side, action.extra);
							if (action.critical) {
								game.addMessage(game.unitName(target, true)
										+ (action.text != "" ? action.text
												: " \u7206\u51fb\uff01"));
							} else {
								game.addMessage(game.unitName(target, true)
										+ (action.text != "" ? action.text
												: " \u8fdb\u884c\u653b\u51fb\uff01"));
							}
							break;
						case 6:// 技能攻击
							// Skill actions share action.targets as game.targets, so the
							// retargeting below writes into the action's own array.
							if (action.targets[0] == null) {
								return;
							}
							if (action.side == -1) {
								game.currentHero = action.actor;
								if (action.targets != null) {
									game.targets = action.targets;
									game.currentEnemy = action.targets[0];
									if (!game.currentEnemy.alive) {
										game.currentEnemy = pickFirstAlive(game.enemies);
										game.targets[0] = game.currentEnemy;
									}
								}
								if (game.currentEnemy == null
										|| !game.currentEnemy.alive) {
									return;
								}
							} else if (action.side == 1) {
								game.currentEnemy = action.actor;
								if (action.targets != null) {
									game.targets = action.targets;
									game.currentHero = action.targets[0];
									if (!game.currentHero.alive) {
										game.currentHero = pickFirstAlive(game.heroes);
										game.targets[0] = game.currentHero;
									}
								}
								if (game.currentHero == null
										|| !game.currentHero.alive) {
									return;
								}
							}
							// Dead targets are dropped by rebuilding the array, and k-- rechecks
							// the slot the next unit shifted into. Example: [A, B dead, C] becomes
							// [A, C], and C is checked at index 1. An empty result drops the
							// action.
							for (byte k = 0; k < game.targets.length; k++) {
								if (!game.targets[k].alive) {
									game.targets = removeAt(game.targets, k--);
								}
							}
							if (game.targets.length == 0) {
								return;
							}
							if (!target.alive) {
								return;
							}
							if (!isTargetable(target)) {
								return;
							}
							// The actor applies the skill to the remaining targets with the stored
							// effects and level.
							Hero.castSkill(target, action.skillId,
									action.effects, action.skillLevel,
									game.targets, action.side, action.critical, action.extra);
							game.addMessage(game.unitName(target, true)
									+ (action.text != "" ? action.text
											: " \u4f7f\u7528\u7279\u6280 ")
									+ ItemText.nameOf(action.skillId, game));
							break;
						case 10:// 防御
							// Defend, swap and item actions skip retargeting. Defend and item
							// actions only need the actor alive and able to act, and swap only
							// checks the actor's fallen flag.
							if (action.side == -1) {
								game.currentHero = action.actor;
								game.currentEnemy = action.targets[0];
							} else if (action.side == 1) {
								game.currentEnemy = action.actor;
								game.currentHero = action.targets[0];
							}
							if (!target.alive) {
								return;
							}
							if (!isTargetable(target)) {
								return;
							}
							Hero.defend(target, action.side);
							game.addMessage(game.unitName(target, true) + "\u8fdb\u884c\u9632\u5fa1\uff01");
							break;
						case 7:// 换人
							if (target.fallen) {
								return;
							}
							Hero.swap(target, action.side);
							break;
						case 11:// 使用道具
							// Item actions come from useItem, where actor is the hero the item was
							// used on.
							if (action.side == -1) {
								game.currentHero = action.actor;
								game.currentEnemy = action.targets[0];
							} else if (action.side == 1) {
								game.currentEnemy = action.actor;
								game.currentHero = action.targets[0];
							}
							if (!target.alive) {
								return;
							}
							if (!isTargetable(target)) {
								return;
							}
							Hero.useItem(target, action.amount,
									action.critical, action.side);
							game.addMessage(game.unitName(target, true)
									+ "\u4f7f\u7528\u9053\u5177");
							break;
						}
					}
				} else if (size == 0) {
					// With the queue drained, battleResult 0 means both sides still stand and the
					// turn cycle continues.
					if (game.battleResult == 0) {
						// Setting scrolling resumes drawTurnOrder at tick 10, so the bar finishes
						// its scroll and moves cursor while the state 8 slide runs.
						scrolling = true;
						
						// Heroes flagged fallen come back alive with full hp and mp and with no
						// buff, debuff or status timer.
						for (byte m = 0; m < game.heroes.length; m++) {
							if (game.heroes[m] != null
									&& game.heroes[m].fallen) {
								game.heroes[m].alive = true;
								game.heroes[m].hp = game.heroes[m].maxHp;
								
								game.heroes[m].mp = game.heroes[m].maxMp;
								
								game.heroes[m].buff = null;
								game.heroes[m].debuff = null;
								game.heroes[m].statusTimer = 0;
								game.heroes[m].fallen = false;
							}
						}
						game.targets = null;
						startRetreat();
						return;
					} else if (game.battleResult == 1) {
						// A win starts the victory pose of state 10; a loss goes to
						// game.loseBattle.
						Hero.celebrate(game.heroes);
						game.battleState = 10;
					} else if (game.battleResult == -1) {
						game.loseBattle();
					}
				}
			}
			// Each involved unit animates once per update; the identity checks keep a unit that
			// fills several roles from being updated twice.
			if (game.currentHero != null) {
				Hero.update(game.currentHero);
			}
			if (game.currentEnemy != null
					&& game.currentHero != game.currentEnemy) {
				Hero.update(game.currentEnemy);
			}
			if (game.targets != null) {
				for (int k = 0; k < game.targets.length; k++) {
					if (game.targets[k] != null
							&& game.targets[k] != game.currentHero
							&& game.targets[k] != game.currentEnemy) {
						Hero.update(game.targets[k]);
					}
				}
			}
			// The enemy check runs second, so if both sides are empty the result is a win.
			if (!game.hasSurvivors(true)) {
				// 己方全灭
				game.battleResult = -1;
			}
			if (!game.hasSurvivors(false)) {
				// 敌方全灭
				game.battleResult = 1;
			}
		}
		if (previewUnit != null) {
			Hero.tick(previewUnit);
		}
		for (int i = 0; i < game.heroes.length; i++) {
			if (game.heroes[i] != null) {
				// Idle units that have not acted and are able to act loop their current action at
				// half the frame rate. The guard ensures action indexes a real sequence. Example:
				// a 4-frame action at frameTick 10 shows frame 1.
				if (game.heroes[i].state == 0 && !game.heroes[i].acted
						&& game.heroes[i].state == 0
						&& isTargetable(game.heroes[i])) {
					// 处于行动准备状态时播放待机动画
					if (game.heroes[i].action < Hero
							.animationOf(game.heroes[i].typeId,
									game).frames.length) {
						game.heroes[i].frame = GameScreen.frameTick / 2
								% (Hero
										.animationOf(game.heroes[i].typeId, game)).frames[game.heroes[i].action].length;
					}
				}
			}
		}
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null) {
				if (game.enemies[i].state == 0 && !game.enemies[i].acted
						&& game.enemies[i].state == 0
						&& isTargetable(game.enemies[i])) {
					// 处于行动准备状态时播放待机动画
					if (game.enemies[i].action < Hero
							.animationOf(game.enemies[i].typeId,
									game).frames.length) {
						game.enemies[i].frame = GameScreen.frameTick / 2
								% (Hero
										.animationOf(game.enemies[i].typeId, game)).frames[game.enemies[i].action].length;
					}
				}
			}
		}
	}
	
	private void tickStatus(Hero hero) {
		System.out.println(hero.typeId);
		// Ticks one unit's statuses as its turn comes up: a buff loses a turn and is cleared
		// through Hero.clearBuff at 0.
		if (hero.buff != null) {
			hero.buff.turns--;
			if (hero.buff.turns <= 0) {
				hero.buff = null;
				Hero.clearBuff(hero);
			}
		}
		if (hero.debuff != null) {
			// A debuff loses a turn before applyEffect runs, so the effect sees the remaining
			// count. Example: a type 3 debuff with 3 turns logs its message at 2, stays silent at
			// 1 and is removed at 0.
			hero.debuff.turns--;
			applyEffect(hero, hero.debuff);
			if (hero.debuff.turns <= 0) {
				hero.debuff = null;
			}
		}
	}

	/**
	 * 轮到己方行动
	 */
	boolean beginPlayerTurn(Hero hero) {
		// For a hero held by debuff 3 or 4, returns false and changes nothing. Otherwise it enters
		// state 1, clears the timing prompt and result, and sets up the turn.
		if (isTargetable(hero)) {
			game.battleState = 1;
			// 记录行动者在己方队伍中的位置
			for (byte b = 0; b < game.heroes.length; b++) {
				// actorIndex keeps its old value if hero is not in game.heroes.
				if (game.heroes[b] == hero) {
					game.actorIndex = b;
					break;
				}
			}
			GameScreen.timingPrompt = false;
			GameScreen.timingResult = 0;
			startTurn(hero);
			return true;
		}
		return false;
	}
	
	int findFirstReady(Hero[] src) {
		// Returns the index of the first unit that is alive, has not acted and is able to act, or
		// -1.
		for (int i = 0; i < src.length; i++) {
			if (src[i] == null) {
				continue;
			}
			if (src[i].alive && !src[i].acted && isTargetable(src[i])) {
				return i;
			}
		}
		return -1;
	}

	void startTurn(Hero hero) {
		// Clears GameScreen.effectList when berserkReady is set, then lowers cooldown by one,
		// stopping at -10.
		if (game.berserkReady) {
			GameScreen.effectList.removeAllElements();
		}
		if (cooldown > -10) {
			cooldown--;
		}
		
		game.canCommand = true;// 能主动行动
		// The command list is rebuilt each turn, so an entry blanked by activateBerserk comes back
		// on the next turn. executeCommand and event type 2 compare against these literals.
		game.commands = new String[] { "\u653b\u51fb", "\u6218\u672f", "\u7269\u54c1", "\u5fc5\u6740", "\u9003\u8dd1", "\u5546\u57ce", };
		game.commandIndex = 0;
		// bagIndex 1 restores 4% of max hp, capped at max hp, and shows the gain as a floating
		// number. Example: max 250 at 240 gains 10; at 248 it gains only 2.
		if (GameScreen.bagIndex == 1) {
			// 每回合恢复4%气血
			int gained = hero.hp;
			hero.hp = (((hero.maxHp * 4) / 100) + hero.hp);
			hero.hp = hero.hp > hero.maxHp ? hero.maxHp : hero.hp;
			gained = hero.hp - gained;

			StatusEffect number = new StatusEffect();
			number.owner = hero;
			number.value = gained;
			hero.numbers.addElement(number);
			hero.regenerating = true;
		} else {
			hero.regenerating = false;
		}
		game.currentHero = hero;		
	}

	void chooseEnemy() {
		// Replaces the enemy slot at targetIndex with one spawned from enemyReserve. If none
		// spawns, the battle ends when no enemy survives; otherwise it returns to screen 16
		// without a new enemy.
		game.currentEnemy = null;
		game.enemies[game.targetIndex] = null;
		game.currentEnemy = game.spawnEnemy(game.enemyReserve, game.enemies, game.actionQueue);
		if (game.currentEnemy == null) {
			if (!game.hasSurvivors(false)) {
				game.endBattle();
			} else {
				goToMainScreen();
			}
		} else {
			game.currentEnemy.acted = false;
			game.battleState = 2;
			game.enemies[game.targetIndex] = game.currentEnemy;
			// The new enemy is drawn one frame width plus 30 px right of its slot, through
			// enemyOffsets.
			game.enemyOffsets[game.targetIndex] = Animation
					.frameSize(Hero.animationOf(
							game.currentEnemy.typeId, game),
							game.currentEnemy.action,
							game.currentEnemy.frame)[0]
							+ 30;
			Hero.enter(game.currentEnemy, 1);
			goToMainScreen();
		}
	}
	
	void handleKey(int key) {
		// Every branch passes the key to game.handleEventKey; the branches differ in how they set
		// eventWaiting for the active event type.
		switch (game.currentEvent.type) {
		case 0:
			game.handleScriptKey(key);
			game.handleEventKey(key);
			break;
		case 1:
			// The wait ends on the event's waitKey, on key 53 (the MIDP code for the 5 key) or on
			// -6.
			if (key == game.waitKey || key == 53 || key == -6) {
				game.waitKey = 0;
				game.eventWaiting = false;
			}
			game.handleEventKey(key);
			break;
		case 2:
			if (game.battleState == 8) {
				game.handleEventKey(key);
				return;
			}
			game.eventWaiting = false;
			// A confirm key advances the event only when the highlighted command matches
			// eventCommand, clearing effectList first. Any other command keeps the player waiting.
			if (key == -6 || key == -5 || key == 53) {
				if (game.commands != null && game.commands[game.commandIndex].equals(game.eventCommand))
				{
					GameScreen.effectList.removeAllElements();
					advanceEvent();
				} else {				
					game.eventWaiting = true;
				}
			}
			game.handleEventKey(key);
			break;
		case 4:
			game.eventWaiting = true;
			game.handleEventKey(key);
			break;
		case 5:
			// Keys are blocked again whenever cooldown is 0 or below.
			game.eventWaiting = false;
			if (cooldown <= 0) {
				game.eventWaiting = true;
			}
			game.handleEventKey(key);
			break;
		case 6:
			game.eventWaiting = false;
			game.handleEventKey(key);
			break;
		}
	}

	void onKeyPressed(int key) {
		// Key handling for state 1. The event gets the key first, and a waiting event swallows it.
		// A pending timing prompt is settled by this same key: confirm keys count as a hit (1),
		// anything else as a miss (2).
		if (game.currentEvent != null) {
			handleKey(key);
		}
		// 事件等待中, 其他逻辑不再执行
		if (game.eventWaiting) {
			return;
		}
		if (GameScreen.timingEnabled) {
			if (GameScreen.timingResult == 0 && GameScreen.timingPrompt) {
				if (key == -6 || key == -5 || key == 53) {
					GameScreen.timingResult = 1;
				} else {
					GameScreen.timingResult = 2;
				}
			}
		}
		// Outside state 1 the key can only advance a type 1 event that has no waitKey.
		if (game.battleState != 1) {
			if (game.currentEvent != null) {
				if (game.currentEvent.type == 1) {
					if (game.waitKey == 0) {
						// 让消息事件继续进行
						advanceEvent();
					}
				}
			}
			return;
		}
		// Confirm runs the highlighted command. Keys 6 and 8 (MIDP codes 54 and 56), plus -4 and
		// -2, select the next entry; keys 2 and 4 (codes 50 and 52), plus -1 and -3, select the
		// previous one. Both wrap around and restart the ring animation.
		switch (key) {
		case -6:
		case -5:
		case 53:
			executeCommand(game.commands[game.commandIndex]);
			break;
		case -4:
		case -2:
		case 54:
		case 56:
			fadeStep = 0;
			game.commandIndex++;
			if (game.commandIndex >= game.commands.length) {
				game.commandIndex = 0;
			}
			break;
		case -3:
		case -1:
		case 50:
		case 52:
			fadeStep = 0;
			game.commandIndex--;
			if (game.commandIndex < 0) {
				game.commandIndex = game.commands.length - 1;
			}
			break;
		}
		if (game.currentEvent != null) {
			if (game.currentEvent.type == 1) {
				if (game.waitKey == 0) {
					advanceEvent();
				}
			}
		}
	}

	void beginTargeting(int mode, boolean enemyOnly) {
		// Opens the target picker (screen 88) in the given mode, pushing the current screen onto
		// GameScreen.history as screenId@0.
		game.targetingEnemies = enemyOnly;
		game.targetMode = mode;
		String info = GameScreen.screenId + "@" + 0;
		GameScreen.history.addElement(info);
		// 切换到选择目标界面
		GameScreen.screenId = 88;
		game.targetIndex = 0;
		// targetIndex starts at the first live unit of the chosen list, which must hold one.
		if (game.targetingEnemies) {
			while (game.enemies[game.targetIndex] == null
					|| !game.enemies[game.targetIndex].alive) {
				game.targetIndex++;
			}
		} else {
			while (game.heroes[game.targetIndex] == null
					|| !game.heroes[game.targetIndex].alive) {
				game.targetIndex++;
			}
		}
	}

	void tickTimer() {
		// timer rises every second frame. Once it reaches the frame count of sequence 0, the
		// animation is released, the screen steps back and the battle ends. Example: 20 frames
		// last 40 ticks.
		if (GameScreen.frameTick % 2 == 0) {
			timer++;
		}
		if (timer >= Animation.frameCount(victoryAnim, 0)) {
			Animation.release(victoryAnim);
			GameScreen.back();
			game.endBattle();
		}
	}
	
	void drawTimer(Graphics g) {
		int c = g.getColor();

		// Each paint picks a black or white backdrop at random behind the animation, which sits
		// centered 20 px above the bottom edge.
		switch (ImageUtil.randomInt(GameScreen.random, 2)) {
		case 0:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			Animation.draw(victoryAnim, g, canvas.getWidth() >> 1, canvas.getHeight()
					- 20, 0, timer, false);
			break;
		case 1:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
			Animation.draw(victoryAnim, g, canvas.getWidth() >> 1, canvas.getHeight()
					- 20, 0, timer, false);
			break;
		}
		g.setColor(c);
	}
	
	void activateBerserk() {
		// Blanks the highlighted command so that the entry no longer matches in executeCommand
		// this turn, then loads the animation and marks every live enemy.
		game.commands[game.commandIndex] = "";
		victoryAnim = new Animation("/magic/60.ani");
		for (byte i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null && game.enemies[i].alive) {
				// 标记所有存活的敌人
				game.enemies[i].marked = true;
			}
		}
	}

	void executeCommand(String command) {
		// Compares command against the literals that startTurn puts in game.commands. The fourth
		// entry runs activateBerserk either way; berserkReady only decides whether the flag is
		// cleared and a message logged.
		if (command.equals("\u5fc5\u6740")) {
			if (game.berserkReady) {
				game.berserkReady = false;
				activateBerserk();	
				game.addMessage("\u5fc5\u6740\u7279\u6280\uff0c\u76f4\u63a5\u79d2\u6740\u5168\u90e8\u654c\u4eba");
			} else {
				activateBerserk();	
			}
		} else if (command.equals("\u9003\u8dd1")) {
			// The fifth entry asks first: without GameScreen.confirmed a confirmation scene opens.
			// Once confirmed is set, the next run clears it and calls tryEscape.
			if (!GameScreen.confirmed) {
				GameScreen.startMessageScene("\u662f\u5426\u786e\u5b9a\u9003\u8dd1\uff1f");
			} else {
				GameScreen.confirmed = false;
				tryEscape();
			}
		} else if (command.equals("\u653b\u51fb")) {
			// The first entry opens the attack menu only when the hero has skills; otherwise a
			// message is queued.
			if (Hero.countSkills(game.currentHero) == 0) {
				GameScreen.showMessageQueue("\u76ee\u524d\u6682\u65e0\u7279\u6280", null);
			} else {
				openAttackMenu();
			}
		} else if (command.equals("\u6218\u672f")) {
			game.openTactics();
		} else if (command.equals("\u5546\u57ce")) {
			game.openShop();
		} else if (command.equals("\u7269\u54c1")) {
			game.openItems();
		}
	}

	void handleTargetKey(int key) {
		// Target picker keys. Confirm stores the chosen unit in currentEnemy and runs the action
		// for targetMode; up and down move to the next live unit with wraparound.
		if (game.currentEvent != null) {
			handleKey(key);
		}
		if (game.eventWaiting) {
			return;
		}
		if (game.battleState != 1) {
			return;
		}
		Hero[] list = null;
		if (game.targetingEnemies) {
			list = game.enemies;
		} else {
			list = game.heroes;
		}
		switch (key) {
		case -7:
			GameScreen.back();
			break;
		case -6:
		case -5:
		case 53:
			// currentEnemy takes the chosen unit, and its side is set from the list it came from.
			game.currentEnemy = list[game.targetIndex];
			if (game.targetingEnemies) {
				game.currentEnemy.side = 1;
			} else {
				game.currentEnemy.side = -1;
			}
			// 根据选择目标的用途进行判定
			switch (game.targetMode) {
			case 0:// 普通攻击
				GameScreen.back();
				applyAttack();
				break;
			// Skill mode pops its own screens inside useSkill, so no back happens here.
			case 1:// 技能
				useSkill();
				break;
			case 3:// 物品
				GameScreen.back();
				useItem();
				break;
			}
			break;
		case -2:
		case 56:
			// The search loops until it finds a live unit, so the list must hold one.
			game.targetIndex++;
			if (game.targetIndex >= list.length) {
				game.targetIndex = 0;
			}
			// 找到下一个存活单位
			while (true) {
				if (list[game.targetIndex] != null && list[game.targetIndex].alive) {
					break;
				}
				game.targetIndex++;
				if (game.targetIndex >= list.length) {
					game.targetIndex = 0;
				}
			}
			break;
		case -1:
		case 50:
			game.targetIndex--;
			if (game.targetIndex < 0) {
				game.targetIndex = list.length - 1;
			}
			// 找到上一个存活单位
			while (true) {
				if (list[game.targetIndex] != null && list[game.targetIndex].alive) {
					break;
				}
				game.targetIndex--;
				if (game.targetIndex < 0) {
					game.targetIndex = list.length - 1;
				}
			}
			break;
		}
		if (game.currentEvent != null) {
			if (game.currentEvent.type == 1) {
				if (game.waitKey == 0) {
					// 让消息事件继续进行
					advanceEvent();
				}
			}
		}
	}

	private void useItem() {
		// Item on the chosen hero; effectValue is read before the item is applied.
		Hero hero = game.heroes[game.targetIndex];
		int dmg = Item.effectValue(game.itemMenu.selected, game, hero);
		// Kind 11 is refused in battle, and kind 8 works only on a hero whose alive flag is false.
		// Neither refusal consumes the item or ends the turn.
		if (game.itemMenu.selected.kind == 11) {
			game.addMessage("\u6218\u6597\u4e2d\u4e0d\u53ef\u4f7f\u7528");
		} else if (game.itemMenu.selected.kind == 8 && hero.alive) {
			game.addMessage("\u590d\u6d3b\u836f\u53ea\u53ef\u5bf9\u6b7b\u4ea1\u89d2\u8272\u4f7f\u7528");
		} else {
			// The item takes effect and is used up at once; the queued kind 11 action then goes
			// through state 2.
			Item.applyTo(game.itemMenu.selected, game, hero);
			game.consumeItem(game.itemMenu.selected);
			game.currentHero.acted = true;
			BattleAction action = new BattleAction();
			action.kind = 11;
			action.critical = false;
			action.side = -1;
			action.amount = dmg;
			action.skillId = -1;
			action.skillLevel = -1;
			// The action's actor is the hero the item was used on, and its target is the current
			// hero, whose side is set to 1.
			action.actor = hero;
			game.currentHero.side = 1;
			action.targets = new Hero[1];
			action.targets[0] = game.currentHero;
			game.actionQueue.addElement(action);
			game.itemList = null;
			game.itemNames = null;
			game.selectedIndex = 0;
			setState(2);
		}
	}

	/**
	 * 判定捕捉是否成功
	 */
	public boolean tryCapture(Item item, Hero hero) {
		// Starts at 30, adds 16 per tier of item kinds 160-163 and subtracts 16 per difficulty
		// point. It then adds 30 and takes 3 off per full 10% of hp left. Example: kind 162,
		// difficulty 1 and hp 40 of 100 give 30 + 32 - 16 + 30 - 12 = 64. Other kinds skip both
		// adjustments.
		int chance = 30;
		int difficulty = Hero.captureDifficulty(hero.typeId, game);
		switch (item.kind) {
		case 160:
			chance -= difficulty * 16;
			break;
		case 161:
			chance += 16;
			chance -= difficulty * 16;
			break;
		case 162:
			chance += 32;
			chance -= difficulty * 16;
			break;
		case 163:
			chance += 48;
			chance -= difficulty * 16;
			break;
		}
		chance += 30;
		// 剩余气血越少越容易捕捉
		int rate = chance - hero.hp * 100 / hero.maxHp / 10 * 3;
		// Rates are clamped to 2-98, but a unit above level 50 with more than two thirds of its hp
		// drops to 3.
		if (rate <= 0) {
			rate = 2;
		} else if (rate >= 100) {
			rate = 98;
		}
		if (hero.level > 50 && hero.hp > hero.maxHp / 3 * 2) {
			rate = 3;
		}
		return ImageUtil.randomInt(GameScreen.random, 100) <= rate;
	}

	void openInventory() {		
		// Opens screen 17 for game.expHeroes, starting at its first entry, only when the list is
		// non-empty.
		if (game.expHeroes.size() <= 0) {
			return;
		}
		game.selectedIndex = 0;
		String info = GameScreen.screenId + "@" + 0;
		GameScreen.history.addElement(info);
		GameScreen.screenId = 17;		
	}

	void openStatus() {
		String info = GameScreen.screenId + "@" + 0;
		GameScreen.history.addElement(info);
		GameScreen.screenId = 18;
		GameScreen.optionIndex = 0;
		// The swap option is offered first only when game.canSwapIn accepts the selected unit;
		// executeOption matches these entries by text.
		if (game.canSwapIn((Hero) game.expHeroes
				.elementAt(game.selectedIndex))) {
			game.options = new String[3];
			game.options[0] = "\u66f4\u6362\u51fa\u6218";
			game.options[1] = "\u72b6\u6001\u5c5e\u6027";
			game.options[2] = "\u53d6\u6d88";
		} else {
			game.options = new String[2];
			game.options[0] = "\u72b6\u6001\u5c5e\u6027";
			game.options[1] = "\u53d6\u6d88";
		}
	}
	
	void openAttackMenu() {
		// 攻击准备
		game.selectedIndex = 0;
		// Opens the skill menu (screen 19) with scrollLines cleared, selecting the first skill
		// outside the treasureMin-treasureMax range.
		String info = GameScreen.screenId + "@" + 0;
		GameScreen.history.addElement(info);
		MenuScreen.scrollLines = null;
		
		// 把游标放在第一个攻击技能的位置
		GameScreen.screenId = 19;
		game.selectedIndex = findTargetIndex("\u653b\u51fb", true);
	}

	int compareDirection(int my, int target) {
		// Returns 1 for the pairs (1,3), (3,4), (4,2) and (2,1), -1 for their reverses, and 0 for
		// any other pair, such as (1,4), (2,3) or equal values.
		if (my == 1 && target == 3) {
			return 1;
		} else if (my == 3 && target == 1) {
			return -1;
		} else if (my == 3 && target == 4) {
			return 1;
		} else if (my == 4 && target == 3) {
			return -1;
		} else if (my == 4 && target == 2) {
			return 1;
		} else if (my == 2 && target == 4) {
			return -1;
		} else if (my == 2 && target == 1) {
			return 1;
		} else if (my == 1 && target == 2) {
			return -1;
		}
		return 0;
	}

	/**
	 * 计算技能攻击的伤害数值
	 */
	int[] calcDamage(int attack, int accuracy, int agility, int armor, int attackDirection,
			int targetAttack, int targetAccuracy, int targetAgility, int targetArmor,
			int targetDirection, int skillId, int skillLevel, int rollMode) {
		// result[0] is 0 for a critical hit and 1 otherwise. result[1] is the unsigned amount, at
		// least 1 whenever the skill has power. skillLevel scales the skill power.
		int[] result = new int[2];
		// Example: power 20 at level 3 gives damageValue 60.
		int damageValue = ItemText.powerOf(skillId, game) * skillLevel;
		// 技能没有威力时不造成伤害
		if (damageValue == 0) {
			result[0] = 1;
			result[1] = 0;
			return result;
		}
		int gFactor = rollDefenseBonus(armor, targetArmor, rollMode);
		// A bonus above 100 is applied after accuracy is taken off, unlike calcDamageAlt. Example:
		// attack 150, damageValue 60, accuracy 40 and bonus 120 give 120 * (90 - 40) / 100 = 60.
		if (gFactor > 100) {
			result[0] = 0;
			result[1] = gFactor
					* ((attack * damageValue) / 100 - targetAccuracy) / 100;
			if (result[1] <= 0) {
				result[1] = 1;
			}
		} else {
			// rollEvade returning true means the target dodged. The amount is then randomInt with
			// bound 10, raised to 1 if not positive, and a dodge message is logged.
			boolean isHit = rollEvade(targetAgility, agility, rollMode);
			if (isHit) {
				// 回避
				result[0] = 1;
				result[1] = ImageUtil.randomInt(GameScreen.random, 10);
				if (result[1] <= 0) {
					result[1] = 1;
				}
				game.addMessage("\u8eb2\u907f\u653b\u51fb");
			} else {
				// 伤害浮动 90%~110%
				if (rollMode == 1) {
					attack = (attack * (ImageUtil.randomInt(GameScreen.random, 3) + 9)) / 10;
				}
				result[0] = 1;
				result[1] = (attack * damageValue) / 100 - targetAccuracy;
				if (result[1] <= 0) {
					result[1] = 1;
				}
			}
		}
		return result;
	}

	/**
	 * 计算普通攻击的伤害数值
	 */
	int[] calcDamageAlt(int attack, int accuracy, int agility, int armor,
			int attackDirection, int targetAttack, int targetAccuracy, int targetAgility,
			int targetArmor, int targetDirection, int power, int rollMode) {
		int[] result = new int[2];
		// finalPower is a percentage from rollDefenseBonus, and above 100 the hit counts as
		// critical. With attack 120, power 100, finalPower 140 and targetAccuracy 30 the result
		// is 120 * 140 / 100 - 30 = 138; without the bonus it is 120 - 30 = 90.
		int finalPower = rollDefenseBonus(armor, targetArmor, rollMode);
		if (finalPower > 100) {
			result[0] = 0;// 爆击
			result[1] = (((((attack * power) / 100) * finalPower) / 100) - targetAccuracy);
			if (result[1] <= 0) {
				result[1] = 1;
			}
		} else {
			boolean isHit = rollEvade(targetAgility, agility, rollMode);
			if (isHit) {
				// 回避
				result[0] = 1;
				result[1] = ImageUtil.randomInt(GameScreen.random, 10) + 1;
				game.addMessage("\u8eb2\u907f\u653b\u51fb");
			} else {
				if (rollMode == 1) {
					attack = (attack * (ImageUtil.randomInt(GameScreen.random, 3) + 9)) / 10;
				}
				result[0] = 1;
				result[1] = ((attack * power) / 100) - targetAccuracy;
				if (result[1] <= 0) {
					result[1] = 1;
				}
			}
		}
		return result;
	}

	void ignoreCode(int code) {
		switch (code) {
		default:
			return;
		}
	}
	
	void goToMainScreen() {
		GameScreen.screenId = 16;
	}
	
	BattleAction planCounterAttack(int enemyHp, int enemyAttack, int enemyAccuracy,
			int enemyAgility, int enemyArmor, int unusedArmor, int enemyDirection) {
		// Builds the player's normal attack on game.currentEnemy at power 100 with rollMode -1, so
		// crit and dodge rolls happen only while the timing prompt is on. It also marks the hero
		// as acted.
		int[] data = getStats(game.currentHero);
		int heroAttack = data[1];
		int heroAccuracy = data[2];
		int heroAgility = data[3];
		int heroArmor = data[4];
		game.currentHero.acted = true;
		int[] result = calcDamageAlt(heroAttack, heroAccuracy, heroAgility, heroArmor, Hero.directionOf(
				game.currentHero.typeId, game), enemyAttack,
				enemyAccuracy, enemyAgility, enemyArmor,
				Hero.directionOf(game.currentEnemy.typeId, game), 100, -1);
		if (game.currentEnemy.defending) {
			// Defending halves the result and adds 1: 90 becomes 46.
			result[1] = (result[1] / 2) + 1;
		}
		BattleAction action = new BattleAction();
		action.kind = 1;
		// The amount is stored negative, as damage; critical follows result[0] being 0.
		action.critical = result[0] != 1;
		action.side = -1;
		action.amount = -1 * result[1];
		int remaining = enemyHp + action.amount;
		action.skillId = -1;
		action.skillLevel = -1;
		action.actor = game.currentHero;
		action.text = "\u8fdb\u884c\u53cd\u51fb";
		action.targets = new Hero[1];
		action.targets[0] = game.currentEnemy;
		return action;
	}
	
	Hero[] collectUnits(boolean enemyGroup) {
		// Returns the live units of one side in slot order and sets their side flags on the way (1
		// for enemies, -1 for heroes). The array is empty when no unit lives.
		Hero[] result;
		if (enemyGroup) {
			Vector selected = new Vector();
			for (int i = 0; i < game.enemies.length; i++) {
				if (game.enemies[i] != null && game.enemies[i].alive) {
					game.enemies[i].side = 1;
					selected.addElement(game.enemies[i]);
				}
			}
			int count = selected.size();
			result = new Hero[count];
			for (int i = 0; i < count; i++) {
				result[i] = (Hero) selected.elementAt(i);
			}
			selected.removeAllElements();
			selected = null;
		} else {
			Vector selected2 = new Vector();
			for (int i = 0; i < game.heroes.length; i++) {
				if (game.heroes[i] != null && game.heroes[i].alive) {
					game.heroes[i].side = -1;
					selected2.addElement(game.heroes[i]);
				}
			}
			int count = selected2.size();
			result = new Hero[count];
			for (int i = 0; i < count; i++) {
				result[i] = (Hero) selected2.elementAt(i);
			}
			selected2.removeAllElements();
			selected2 = null;
		}
		return result;
	}

	boolean rollEvade(int targetAgility, int agility, int rollMode) {
		// True means the target dodges. With rollMode -1 and no timing prompt it always returns
		// false.
		if (!GameScreen.timingPrompt && rollMode == -1) {
			return false;
		}
		// Tiers fall through, so a larger agility lead gets more rolls. Example: a lead of 100
		// tries the 17, 10, 5 and 2 thresholds in turn; a lead of 5 or less gets only the last.
		if ((targetAgility - agility) >= 200
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 25)) {
			return true;
		}
		if ((targetAgility - agility) >= 80
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 17)) {
			return true;
		}
		if (((targetAgility - agility) > 20)
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 10)) {
			return true;
		}
		if (((targetAgility - agility) > 5)
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 5)) {
			return true;
		}
		if (ImageUtil.randomInt(GameScreen.random, 100) <= 2) {
			return true;
		}
		return false;
	}

	int rollDefenseBonus(int armor, int targetArmor, int rollMode) {
		// Crit multiplier in percent from the attacker's armor lead: 160, 140 or 120 on a
		// threshold roll of 25, with a failed roll falling to the next tier. 100 means no crit.
		// rollMode -1 without the timing prompt gives 100.
		if (!GameScreen.timingPrompt && rollMode == -1) {
			return 100;
		}
		if ((armor - targetArmor) >= 150
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 25)) {
			return 160;
		}
		if ((armor - targetArmor) >= 100
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 25)) {
			return 140;
		}
		if (((armor - targetArmor) > 50)
				&& (ImageUtil.randomInt(GameScreen.random, 100) <= 25)) {
			return 120;
		}
		return 100;
	}

	boolean canEscape() {
		// Compares the summed agility of every non-null hero, fallen or not, against the enemies,
		// and the tiers fall through. Example: a lead of 60 gets rolls at 75, then 50, then 25.
		int leftPower = 0;
		for (int i = 0; i < game.heroes.length; i++) {
			if (game.heroes[i] != null) {
				leftPower += game.heroes[i].agility;
			}
		}
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] != null) {
				leftPower -= game.enemies[i].agility;
			}
		}
		if (leftPower >= 50 && ImageUtil.randomInt(GameScreen.random, 100) <= 75) {
			// 75%
			return true;
		}
		if (leftPower > 0 && ImageUtil.randomInt(GameScreen.random, 100) <= 50) {
			// 50%
			return true;
		}
		if (ImageUtil.randomInt(GameScreen.random, 100) <= 25) {
			// 25%
			return true;
		}
		return false;
	}

	/**
	 * 决定敌方的行动并加入行动队列
	 */
	BattleAction planAction(int heroHp, int heroAttack,
			int heroAccuracy, int heroAgility, int heroArmor,
			int heroDirection) {
		// Plans the turn of game.currentEnemy against game.currentHero, queues it and returns the
		// action. hit ends up as a flag: 1 for a normal attack, 0 for a skill.
		int[] data = getStats(game.currentEnemy);
		int enemyAttack = data[1];
		int enemyAccuracy = data[2];
		int enemyAgility = data[3];
		int enemyArmor = data[4];
		BattleAction action = new BattleAction();
		int[] result = new int[] {1, 0};
		int damage = 0;
		// 选择普通攻击的概率
		int hit = 50 + (enemyAttack - enemyAccuracy) / 5;
		// Normal-attack chance in percent: 50 plus a fifth of attack over accuracy, kept within
		// 20-75. Example: attack 200 and accuracy 100 give 70.
		if (hit < 
		20) {
			hit = 20;
		} else if (hit > 75) {
			hit = 75;
		}
		// A roll of randomInt plus 1 below hit picks a normal attack.
		if (ImageUtil.randomInt(GameScreen.random, 100) + 1 < hit) {
			hit = 1;
		} else {
			hit = 0;
		}
		// 没有技能时只能普通攻击
		if (game.currentEnemy.skillCount <= 0) {
			hit = 1;
		} 
		int targetSkillIndex = 0;
		int skillId = 0;
		// A skill turn takes a random slot below skillCount. Skills 49-58, and those strictly
		// between treasureMin and treasureMax, fall back to a normal attack.
		if (hit == 0) {
			if (game.currentEnemy.skillCount > 0) {
				targetSkillIndex = ImageUtil.randomInt(GameScreen.random,
						game.currentEnemy.skillCount);
				skillId = game.currentEnemy.skills[targetSkillIndex][0];
				if (skillId >= 49 && skillId <= 58) {
					hit = 1;
				}
				// 宝物类技能不由敌人使用
				if (game.currentEnemy.skills[targetSkillIndex][0] > game.treasureMin
						&& game.currentEnemy.skills[targetSkillIndex][0] < game.treasureMax) {
					hit = 1;
				}
			} else {
				hit = 1;
			}

		}
		// The default target is the hero picked by startRandomTurn, and the enemy counts as acted
		// from here on.
		action.targets = new Hero[1];
		action.targets[0] = game.currentHero;
		game.currentEnemy.acted = true;
		int skipBitFlag = 0;
		// 特定类型的单位固定使用指定技能
		int[] typesUsing27 = new int[] { 6, 40, 53, 56, 57, 62, 64, 101 };
		int[] typesUsing28 = new int[] { 15, 17, 24, 27, 32, 36, 44 };
		// Types listed in typesUsing27 and typesUsing28 always take the skill branch. Their scope and
		// effect come from item 27 or 28, while the damage and action fields read skill slot 0.
		for (byte i = 0; i < typesUsing27.length; i++) {
			if (game.currentEnemy.typeId == typesUsing27[i]) {
				hit = 0;
				skipBitFlag = 1;
				break;
			}
		}
		for (byte i = 0; i < typesUsing28.length; i++) {
			if (game.currentEnemy.typeId == typesUsing28[i]) {
				hit = 0;
				skipBitFlag = 2;
				break;
			}
		}
		// Normal attack: calcDamageAlt at power 100 with rollMode 1, so crit, dodge and the damage
		// spread all apply.
		if (hit != 0) {
			int[] attack = calcDamageAlt(enemyAttack, enemyAccuracy, enemyAgility,
					enemyArmor, Hero.directionOf(game.currentEnemy.typeId, game),
					heroAttack, heroAccuracy, heroAgility, heroArmor, Hero.directionOf(
							game.currentHero.typeId, game), 100, 1);
			if (game.currentHero.defending) {
				attack[1] = (attack[1] / 2) + 1;
			}
			result[1] = attack[1];
			action.critical = attack[0] == 0;
			action.kind = 1;
			action.side = 1;
			action.amount = -1 * result[1];
			action.skillId = -1;
			action.skillLevel = -1;
			action.actor = game.currentEnemy;
			action.flag = 0;
			game.currentEnemy.acted = true;
			game.actionQueue.addElement(action);
		} else {
			int itemID = game.currentEnemy.skills[targetSkillIndex][0];
			if (skipBitFlag == 1) {
				targetSkillIndex = 0;
				itemID = 27;
			} else if (skipBitFlag == 2) {
				targetSkillIndex = 0;
				itemID = 28;
			}
			int itemIDScope = ItemText.scopeOf(itemID, game);
			int effectType = ItemText.effectOf(itemID, game);
			// effectType picks the branch and itemIDScope the targets: scopes 0 and 1 hit one or
			// all heroes, while 2 and 3 pick one or all enemies. The single-target branches return
			// early.
			switch (effectType) {
			case 0:
				switch (itemIDScope) {
				case 0: {// 物理 单体
					// Single physical skill; defending halves the result and adds 1.
					int[] attack = calcDamage(enemyAttack, enemyAccuracy, enemyAgility,
							enemyArmor, Hero.directionOf(game.currentEnemy.typeId,
									game), heroAttack, heroAccuracy, heroAgility,
							heroArmor, heroDirection,
							game.currentEnemy.skills[targetSkillIndex][0],
							game.currentEnemy.skills[targetSkillIndex][1], 1);
					game.targets = new Hero[1];
					game.targets[0] = game.currentHero;
					if (game.currentHero.defending) {
						attack[1] = (attack[1] / 2) + 1;
					}
					action = new BattleAction();
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.kind = 6;
					action.side = 1;
					// action.amount keeps the positive value here, while amounts and the effect
					// carry it negative.
					action.amount = attack[1];
					action.amounts = new int[] { -1 * attack[1] };
					EffectModifier[] effects = new EffectModifier[1];
					effects[0] = new EffectModifier();
					effects[0].damage = -1 * attack[1];
					effects[0].value = -1 * attack[1];
					effects[0].type = effectType;
					action.effects = effects;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					game.actionQueue.addElement(action);
					return action;
				}
				case 1: {// 物理 群攻
					// Every live hero is hit with its own stats and defense check; critical
					// reflects only the roll for the last hero.
					game.targets = collectUnits(false);
					int[] amounts = new int[game.targets.length];
					EffectModifier[] effects = new EffectModifier[game.targets.length];
					for (int k = 0; k < game.targets.length; k++) {
						data = getStats(game.targets[k]);
						result = calcDamage(enemyAttack, enemyAccuracy, enemyAgility,
								enemyArmor,
								Hero.directionOf(game.currentEnemy.typeId, game),
								data[1], data[2], data[3], data[4],
								Hero.directionOf(game.targets[k].typeId, game),
								game.currentEnemy.skills[targetSkillIndex][0],
								game.currentEnemy.skills[targetSkillIndex][1], 1);
						if (game.targets[k].defending) {
							result[1] = (result[1] / 2) + 1;
						}
						amounts[k] = -1 * result[1];
						EffectModifier effect = new EffectModifier();
						effect.type = effectType;
						effect.damage = -1 * result[1];
						effect.value = -1 * result[1];
						effects[k] = effect;
					}
					action = new BattleAction();
					action.critical = result[0] == 0;
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.kind = 6;
					action.side = 1;
					action.amounts = amounts;
					action.effects = effects;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					game.actionQueue.addElement(action);
					break;
				}
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 18:
			case 19:
			case 22:
				// Status skills: damage is computed only for skills with power. Otherwise result
				// stays {1, 0} and the amount is 0.
				switch (itemIDScope) {
				case 0: {// 单体
					game.targets = new Hero[1];
					game.targets[0] = game.currentHero;
					action = new BattleAction();
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.kind = 6;
					action.side = 1;
					if (ItemText.powerOf(
							game.currentEnemy.skills[targetSkillIndex][0], game) > 0) {
						result = calcDamage(enemyAttack, enemyAccuracy, enemyAgility,
								enemyArmor,
								Hero.directionOf(game.currentEnemy.typeId, game),
								heroAttack, heroAccuracy, heroAgility,
								heroArmor, heroDirection,
								game.currentEnemy.skills[targetSkillIndex][0],
								game.currentEnemy.skills[targetSkillIndex][1], 1);
					}
					action.critical = result[0] == 0;
					if (game.currentHero.defending) {
						result[1] = (result[1] / 2) + 1;
					}
					action.amount = -1 * result[1];
					action.amounts = new int[] { -1 * result[1] };
					EffectModifier[] effects = new EffectModifier[1];
					effects[0] = new EffectModifier();
					effects[0].damage = action.amount;
					effects[0].value = ItemText.effectValueOf(
							game.currentEnemy.skills[targetSkillIndex][0], game);
					effects[0].type = effectType;
					effects[0].turns = ItemText.durationOf(
							game.currentEnemy.skills[targetSkillIndex][0], game);
					// The status lands when the roll is at or under chanceOf, and Hero.canAffect
					// can still refuse it.
					int rate = ItemText.chanceOf(
							game.currentEnemy.skills[targetSkillIndex][0], game);
					if (ImageUtil.randomInt(GameScreen.random, 100) <= rate) {
						effects[0].applied = true;
					} else {
						effects[0].applied = false;
					}
					if (effects[0].applied) {
						if (!Hero
								.canAffect(game.targets[0], effectType)) {
							effects[0].applied = false;
						}
					}
					action.effects = effects;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					action.flag = 0;
					game.actionQueue.addElement(action);
					return action;
				}
				case 1: {// 全体
					// Same as the single-target case for every live hero, each with its own roll
					// and canAffect check.
					game.targets = collectUnits(false);
					int[] amounts = new int[game.targets.length];
					EffectModifier[] effects = new EffectModifier[game.targets.length];
					for (int k = 0; k < game.targets.length; k++) {
						if (ItemText.powerOf(
								game.currentEnemy.skills[targetSkillIndex][0], game) > 0) {
							data = getStats(game.targets[k]);
							result = calcDamage(enemyAttack, enemyAccuracy, enemyAgility,
									enemyArmor,
									Hero.directionOf(game.currentEnemy.typeId, game),
									data[1], data[2], data[3], data[4],
									Hero.directionOf(game.targets[k].typeId, game),
									game.currentEnemy.skills[targetSkillIndex][0],
									game.currentEnemy.skills[targetSkillIndex][1], 1);
							if (game.targets[k].defending) {
								result[1] = (result[1] / 2) + 1;
							}
						}
						amounts[k] = -1 * result[1];
						EffectModifier effect = new EffectModifier();
						effect.damage = -1 * result[1];
						effect.value = ItemText.effectValueOf(
								game.currentEnemy.skills[targetSkillIndex][0], game);
						effect.type = effectType;
						effect.turns = ItemText.durationOf(
								game.currentEnemy.skills[targetSkillIndex][0], game);
						int rate = ItemText.chanceOf(
								game.currentEnemy.skills[targetSkillIndex][0], game);
						if (ImageUtil.randomInt(GameScreen.random, 100) <= rate) {
							effect.applied = true;
						} else {
							effect.applied = false;
						}
						if (effect.applied) {
							if (!Hero
									.canAffect(game.targets[k], effectType)) {
								effect.applied = false;
							}
						}
						effects[k] = effect;
					}
					action = new BattleAction();
					action.critical = result[0] == 0;
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.kind = 6;
					action.side = 1;
					action.amounts = amounts;
					action.effects = effects;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					action.flag = 0;
					game.actionQueue.addElement(action);
					break;
				}
				}
				break;
			case 6:// 治疗
				// Effect type 6: scope 2 works out one amount for the enemy with the lowest hp,
				// and scope 3 one amount per live enemy. Each amount is a tenth of max hp times
				// effectValue over 10, times the skill level.
				switch (itemIDScope) {
				case 2: {
					// 体力最低的友军
					game.targets = new Hero[1];
					// pickLowestHp ignores the alive flag, so a fallen enemy with low hp can be
					// chosen.
					game.targets[0] = pickLowestHp(game.enemies);
					
					EffectModifier[] effects = new EffectModifier[1];
					effects[0] = new EffectModifier();
					// Example: max hp 300, effectValue 20 and level 2 give (30 * 20 / 10) * 2 =
					// 120.
					effects[0].value = ((game.targets[0].maxHp / 10)
							* ItemText.effectValueOf(game.currentEnemy.skills[targetSkillIndex][0],
							game) / 10)
							* game.currentEnemy.skills[targetSkillIndex][1];
					effects[0].damage = effects[0].value;
					effects[0].type = effectType;
					int[] amounts = new int[1];
					amounts[0] = effects[0].value;
					action = new BattleAction();
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.amounts = amounts;
					action.effects = effects;
					action.kind = 6;
					action.side = 1;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					game.actionQueue.addElement(action);
					break;
				}
				case 3: {// 全体
					game.targets = collectUnits(true);					
					int[] amounts = new int[game.targets.length];
					EffectModifier[] effects = new EffectModifier[game.targets.length];
					for (int k = 0; k < game.targets.length; k++) {
						EffectModifier effect = new EffectModifier();
						effect.type = effectType;
						effect.value = ((game.targets[k].maxHp / 10)
								* ItemText.effectValueOf(
								game.currentEnemy.skills[targetSkillIndex][0], game) / 10)
								* game.currentEnemy.skills[targetSkillIndex][1];
						effect.damage = effect.value;
						effects[k] = effect;
						amounts[k] = effect.value;
					}
					action = new BattleAction();
					action.targets = new Hero[1];
					action.targets[0] = game.currentHero;
					action.kind = 6;
					action.side = 1;
					action.amounts = amounts;
					action.effects = effects;
					action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
					action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
					action.actor = game.currentEnemy;
					game.actionQueue.addElement(action);
					break;
				}
				}
				break;
			case 9: {
				// 自身倒下，其他存活的友军全部恢复
				int[] amounts = new int[game.enemies.length];
				// Every other live enemy is restored at once to full hp and mp. amounts records
				// what each slot gained, and the caster's entry holds its own missing hp.
				for (byte k = 0; k < game.enemies.length; k++) {
					if (game.enemies[k] != null && game.enemies[k].alive
							&& game.enemies[k] != game.currentEnemy) {
						amounts[k] = game.enemies[k].maxHp - game.enemies[k].hp;
						game.enemies[k].hp = game.enemies[k].maxHp;
						game.enemies[k].mp = game.enemies[k].maxMp;
					} else if (game.enemies[k] == game.currentEnemy) {
						amounts[k] = game.enemies[k].maxHp - game.enemies[k].hp;
					}
				}
				EffectModifier[] effects = new EffectModifier[1];
				effects[0] = new EffectModifier();
				// result is still {1, 0} here, so the effect carries 0.
				effects[0].damage = -1 * result[1];
				effects[0].value = -1 * result[1];
				effects[0].type = effectType;
				// The caster's hp is set to 0 before the action runs, and the caster is also the
				// action's only target.
				game.currentEnemy.hp = 0;
				action = new BattleAction();
				action.targets = new Hero[1];
				action.targets[0] = game.currentEnemy;
				action.amounts = amounts;
				action.effects = effects;
				action.kind = 6;
				action.side = 1;
				action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
				action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
				action.actor = game.currentEnemy;
				game.actionQueue.addElement(action);
				return action;
			}
			case 10: {
				// Like the status branch, but damage comes from calcDamageAlt with the skill's
				// power as the percentage.
				game.targets = new Hero[1];
				game.targets[0] = game.currentHero;
				action = new BattleAction();
				action.targets = new Hero[1];
				action.targets[0] = game.currentHero;
				action.kind = 6;
				action.side = 1;
				int maxIA = 0;
				if (ItemText.powerOf(
						game.currentEnemy.skills[targetSkillIndex][0], game) > 0) {
					maxIA = ItemText.powerOf(
							game.currentEnemy.skills[targetSkillIndex][0], game);
					result = calcDamageAlt(enemyAttack, enemyAccuracy, enemyAgility,
							enemyArmor,
							Hero.directionOf(game.currentEnemy.typeId, game),
							heroAttack, heroAccuracy, heroAgility,
							heroArmor, Hero.directionOf(
									game.currentHero.typeId, game), maxIA, 1);
				}
				if (game.currentHero.defending) {
					result[1] = (result[1] / 2) + 1;
				}
				if (result[0] == 0) {
					action.critical = true;
				}
				action.amount = -1 * result[1];
				action.amounts = new int[] { -1 * result[1] };
				action.critical = result[0] == 0;
				EffectModifier[] effects = new EffectModifier[1];
				effects[0] = new EffectModifier();
				effects[0].damage = action.amount;
				effects[0].value = ItemText.effectValueOf(
						game.currentEnemy.skills[targetSkillIndex][0], game);
				effects[0].type = effectType;
				effects[0].turns = ItemText.durationOf(
						game.currentEnemy.skills[targetSkillIndex][0], game);
				int rate = ItemText.chanceOf(
						game.currentEnemy.skills[targetSkillIndex][0], game);
				if (ImageUtil.randomInt(GameScreen.random, 100) <= rate) {
					effects[0].applied = true;
				} else {
					effects[0].applied = false;
				}
				if (effects[0].applied) {
					if (!Hero
							.canAffect(game.targets[0], effectType)) {
						effects[0].applied = false;
					}
				}
				action.effects = effects;
				action.skillId = game.currentEnemy.skills[targetSkillIndex][0];
				action.skillLevel = game.currentEnemy.skills[targetSkillIndex][1];
				action.actor = game.currentEnemy;
				action.flag = 0;
				game.actionQueue.addElement(action);
				return action;
			}
			}
			game.currentEnemy.acted = true;
		}
		return action;
	}

	/**
	 * 己方普通攻击加入行动队列
	 */
	void applyAttack() {
		
		// 目标数据
		int[] data = getStats(game.currentEnemy);
		// Queues the player's normal attack on the unit chosen in the target picker and leaves
		// state 1.
		int enemyHp = data[0];
		int enemyAttack = data[1];
		int enemyAccuracy = data[2];
		int enemyAgility = data[3];
		int enemyArmor = data[4];

		game.currentHero.acted = true;
		
		// 攻击判定
		BattleAction action = planCounterAttack(enemyHp, enemyAttack,
				enemyAccuracy, enemyAgility, enemyArmor, enemyArmor,
				Hero.directionOf(game.currentEnemy.typeId, game));
		game.actionQueue.addElement(action);
		setState(2);
	}
	
	void markAllReady(Hero[] src) {
		// Marks every live unit as having acted.
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null && src[i].alive) {
				src[i].acted = true;
			}
		}
	}
	
	void clearReady(Hero[] src) {
		// Clears the acted flag of every live unit.
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null && src[i].alive) {
				src[i].acted = false;
			}
		}
	}

	void tryEscape() {
		// A fixed battle refuses escape: the message is logged, state 2 is requested and every
		// live hero counts as acted.
		if (game.fixedBattle) {
			game.addMessage("\u56fa\u5b9a\u6218\u6597\u4e2d\u4e0d\u80fd\u9003\u8131\uff01");
			setState(2);
			// 将己方全部标记为已行动
			markAllReady(game.heroes);
		} else {
			// 逃跑
			if (canEscape()) {
				// 逃跑成功
				game.fleeBattle();
				GameScreen.message = null;
				GameScreen.cachedVector = null;
				GameScreen.cachedLabels = null;
				// After fleeing, party members at 0 mp get 1 mp, and those not alive get 1 hp;
				// their alive flag is left as it is.
				for (byte k = 0; k < game.party.size(); k++) {
					Hero member = (Hero) game.party
							.elementAt(k);
					if (member.mp == 0) {
						member.mp = 1;
					}
					if (!member.alive) {
						member.hp = 1;
					}
				}
				game.addMessage("\u9003\u8dd1\u6210\u529f");
				return;
			} else {
				game.addMessage("\u9003\u8dd1\u5931\u8d25!");
			}
			// On failure the heroes lose their remaining actions and the enemies may act again.
			markAllReady(game.heroes);
			clearReady(game.enemies);
			setState(2);
		}
	}

	void handleCommandKey(int key) {
		// List keys over game.expHeroes with wraparound; confirm opens the options for the
		// highlighted unit. Nothing happens on an empty list.
		int count = game.expHeroes.size();
		if (count <= 0) {
			return;
		}
		switch (key) {
		case -7:
			GameScreen.back();
			break;
		case -6:
		case -5:
		case 53:
			openStatus();
			break;
		case -2:
		case 56:
			game.selectedIndex++;
			if (game.selectedIndex >= count) {
				game.selectedIndex = 0;
			}
			break;
		case -1:
		case 50:
			game.selectedIndex--;
			if (game.selectedIndex < 0) {
				game.selectedIndex = count - 1;
			}
			break;
		}
	}

	void handleItemKey(int key) {
		// Option menu keys with wraparound; back clears game.options.
		switch (key) {
		case -7:
			GameScreen.back();
			game.options = null;
			
			break;
		case -6:
		case -5:
		case 53:
			executeOption();
			break;
		case -2:
		case 56:
			GameScreen.optionIndex++;
			if (GameScreen.optionIndex >= game.options.length) {
				GameScreen.optionIndex = 0;
			}
			break;
		case -1:
		case 50:
			GameScreen.optionIndex--;
			if (GameScreen.optionIndex < 0) {
				GameScreen.optionIndex = game.options.length - 1;
			}
			break;
		}
	}
	
	public int[] getStats(Hero hero) {
		// Fixed order used throughout: 0 hp, 1 attack, 2 accuracy, 3 agility, 4 armor.
		return new int[] { hero.hp, hero.attack, hero.accuracy, hero.agility, hero.armor };
	}
	
	public int[][] createStatTable(Hero[] heroes) {
		return new int[7][];
	}

	void queueAttackAction(int itemID, int skillLevel, Hero hero , Hero[] targets) {
		// 发起者数据
		int[] data = getStats(hero);
		// Builds one kind 6 action for hero's skill itemID over every target, with a per-target
		// amount and effect, and queues it. The hero is marked acted and set to side -1.
		int heroAttack = data[1];
		int heroAccuracy = data[2];
		int heroAgility = data[3];
		int heroArmor = data[4];
		hero.acted = true;
		hero.side = -1;

		// amounts and effects are attached to the action first and filled in place afterwards.
		int[] amounts = new int[targets.length];
		EffectModifier[] effects = new EffectModifier[targets.length];

		BattleAction action = new BattleAction();
		action.kind = 6;
		action.side = -1;
		action.critical = false;
		action.amounts = amounts;
		action.skillId = itemID;
		action.skillLevel = skillLevel;
		action.actor = hero;
		action.flag = 0;
		action.targets = targets;

		for (int k = 0; k < targets.length; k++) {
			Hero target = targets[k];
			// 目标数据
			data = getStats(target);
			int targetAttack = data[1];
			int targetAccuracy = data[2];
			int targetAgility = data[3];
			int targetArmor = data[4];
			
			int[] result = new int[] { 1, 0 };
			// scope holds the skill's effect type, which picks the branch.
			int scope = ItemText.effectOf(itemID, game);
			EffectModifier effect = new EffectModifier();
			switch (scope) {
			case 0: {// 普通物理攻击
				// Direct damage with rollMode -1, so crit and dodge depend on the timing prompt.
				// Any crit marks the whole action critical.
				result = calcDamage(
						heroAttack,
						heroAccuracy,
						heroAgility,
						heroArmor,
						Hero.directionOf(
								hero.typeId, game),
						targetAttack,
						targetAccuracy,
						targetAgility,
						targetArmor,
						Hero.directionOf(
								target.typeId, game),
						itemID, skillLevel, -1);
				if (targets[k].defending) {
					result[1] = (result[1] / 2) + 1;
				}
				
				effect.type = scope;
				effect.value = -1 * result[1];
				effect.damage = -1 * result[1];
				if (result[0] == 0) {
					// 爆击
					action.critical = true;
				}
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 7:
			case 8:
			case 18:
			case 19:
			case 22:
				// Status: applied by chance and canAffect. Damage is added only when the status
				// lands and the skill has power; otherwise the amount stays 0.
				effect.type = scope;
				effect.turns = ItemText.durationOf(itemID, game);
				effect.value = ItemText.effectValueOf(itemID, game);
				int rate = ItemText.chanceOf(itemID, game);
				if (ImageUtil.randomInt(GameScreen.random, 100) <= rate) {
					effect.applied = true;
				} else {
					effect.applied = false;
				}
				if (effect.applied) {
					if (!Hero.canAffect(target,
							scope)) {
						effect.applied = false;
					}
				}
				if (result[0] == 0) {
					action.critical = true;
				}
				if (effect.applied) {
					// 效果生效时附带伤害
					if (ItemText.powerOf(
							itemID, game) > 0) {
						result = calcDamage(heroAttack,
								heroAccuracy, heroAgility, heroArmor,
								Hero.directionOf(
										hero.typeId, game),
										targetAttack,
								targetAccuracy, targetAgility, targetArmor,
										Hero.directionOf(
												target.typeId, game),
										itemID,
										skillLevel, -1);
						if (result[0] == 0) {
							action.critical = true;
						}
						if (targets[k].defending) {
							result[1] = (result[1] / 2) + 1;
						}
						result[1] *= -1;
						effect.damage = result[1];
					}

				}
				break;
			case 6:// 治疗
				// Heals a percentage of max hp, truncated. Example: max hp 250 at power 30 heals
				// 75.
				result[1] = (int) (target.maxHp * ItemText.powerOf(itemID,
						game) / 100.0);
				effect.turns = ItemText.durationOf(itemID, game);
				effect.type = scope;
				action.side = -1;
				effect.value = result[1];
				effect.damage = result[1];
				break;
			case 9:
				// On the caster the amount is minus twice its max hp. Any other target gets its
				// missing hp plus 1 and full mp at once, and is shown as type 6.
				if (target == hero) {
					// 施放者自身
					result[1] = target.maxHp * -2;
					effect.type = scope;

				} else {
					// 其他目标回满
					result[1] = (target.maxHp - target.hp) + 1;
					targets[k].mp = targets[k].maxMp;
					effect.type = 6;
				}
				action.side = -1;
				effect.value = result[1];
				effect.damage = result[1];
				break;
			case 10:
				// calcDamageAlt with the skill power as the percentage, using game.currentHero's
				// direction for the attacker.
				int powerRatio = ItemText.powerOf(itemID, game);				
				result = calcDamageAlt(heroAttack, heroAccuracy,
						heroAgility, heroArmor,
						Hero.directionOf(
								game.currentHero.typeId, game),
								targetAttack,
						targetAccuracy, targetAgility, targetArmor,
						Hero.directionOf(
								target.typeId, game),
								powerRatio,
						-1);
				if (result[0] == 0) {
					action.critical = true;
				}
				if (targets[k].defending) {
					result[1] = (result[1] / 2) + 1;
				}
				if (result[0] == 0) {
					action.critical = true;
				}
				result[1] *= -1;
				effect.type = scope;
				effect.value = result[1];
				effect.damage = result[1];
				break;
			}
			// Slot k of amounts and effects matches targets[k].
			amounts[k] = result[1];
			effects[k] = effect;
		}
		action.effects = effects;
		action.amounts = amounts;
		game.actionQueue.addElement(action);
	}
	
	void reduceShield(Hero hero, int value) {		
		// Spends value mp, stopping at 0.
		hero.mp -= value;
		if (hero.mp < 0) {
			hero.mp = 0;
		}
	}

	/**
	 * 对选定目标使用技能
	 */
	void useSkill() {
		// Single-target skill on the unit picked in the target picker. If the hero has the mp, it
		// queues the action on that unit, pays the cost and leaves both the picker and the skill
		// menu. Otherwise it leaves the picker and shows a message.
		int itemID = game.currentHero.skills[game.selectedIndex][0];
		int oA = game.currentHero.skills[game.selectedIndex][1];
		int consume = ItemText.costOf(itemID, game);
		if (consume <= game.currentHero.mp) {
			game.targets = new Hero[1];
			game.targets[0] = game.currentEnemy;
			
			game.currentHero.acted = true;
			queueAttackAction(game.currentHero.skills[game.selectedIndex][0],
					game.currentHero.skills[game.selectedIndex][1],
					game.currentHero, game.targets);
			reduceShield(game.currentHero, consume);
			GameScreen.back();
			GameScreen.back();
			setState(2);
		} else {
			GameScreen.back();
			GameScreen.showMessageQueue("\u5185\u529b\u4e0d\u591f!", null);
		}
	}
	
	void tryUseSkill(boolean enemyGroup) {
		// Whole-side skill: targets every live unit of one side and leaves only the skill menu,
		// since no picker was opened.
		int consume = ItemText.costOf(game.currentHero.skills[game.selectedIndex][0], game);
		if (consume <= game.currentHero.mp) {			
			game.targets = collectUnits(enemyGroup);
			queueAttackAction(game.currentHero.skills[game.selectedIndex][0],
					game.currentHero.skills[game.selectedIndex][1],
					game.currentHero, game.targets);
			reduceShield(game.currentHero, consume);
			GameScreen.back();
			setState(2);
		} else {
			GameScreen.showMessageQueue("\u5185\u529b\u4e0d\u591f!", null);
		}
	}
	
	void executeOption() {
		// Matches the selected option by text. The swap option pops the options and the list,
		// queues the swap and requests state 2; the second option shows stats; the last closes the
		// menu.
		String str = game.options[GameScreen.optionIndex];
		if (str.equals("\u66f4\u6362\u51fa\u6218")) {
			GameScreen.back();
			GameScreen.back();
			game.options = null;			
			queueSwap();
			setState(2);
		} else if (str.equals("\u72b6\u6001\u5c5e\u6027")) {
			Hero hero = (Hero) game.expHeroes
					.elementAt(game.selectedIndex);
			game.showStatus(hero);
		} else if (str.equals("\u53d6\u6d88")) {
			GameScreen.back();
			game.options = null;
		}
	}
	
	void queueSwap() {
		// The swap action keeps the current hero as actor, and the chosen expHeroes entry goes
		// into swapIn and game.swapHero.
		BattleAction action = new BattleAction();
		action.kind = 7;
		action.side = -1;
		action.skillId = -1;
		action.skillLevel = -1;
		game.swapHero = (Hero) game.expHeroes
				.elementAt(game.selectedIndex);
		action.actor = game.currentHero;
		action.swapIn = game.swapHero;
		game.actionQueue.addElement(action);
	}
	
	void handleSkillKey(int key) {
		// The skill list length comes from game.countAlive for the current hero, and nothing
		// happens when it is 0 or less. Back is ignored while an event runs.
		int count = game.countAlive(game.currentHero);
		if (count <= 0) {
			return;
		}
		switch (key) {
		case -7:
			if (game.currentEvent != null) {
				return;
			}
			GameScreen.back();
			break;
		case -6:
		case -5:
		case 53: {
			int itemID = game.currentHero.skills[game.selectedIndex][0];
			int target = ItemText.scopeOf(itemID, game);
			// 这些技能施放时显示按键时机提示
			if ((itemID == 0 || itemID == 3 || itemID == 6 || itemID == 7)
					|| (itemID == 10 || itemID == 13 || itemID == 14
							|| itemID == 17 || itemID == 19)) {
				// Only these skill ids raise the timing prompt, which switches on crit and dodge
				// rolls for rollMode -1 and shows the timing panel.
				GameScreen.timingPrompt = true;
			} else {
				GameScreen.timingPrompt = false;
			}
			// Scopes 0 and 2 open the picker in mode 1 on enemies or heroes; scopes 1 and 3 take
			// the whole side at once.
			switch (target) {
			case 0:// 敌方单体
				beginTargeting(1, true);
				break;
			case 1:// 敌方全体
				tryUseSkill(true);
				break;
			case 2:// 己方单体
				beginTargeting(1, false);
				break;
			case 3:// 己方全体
				tryUseSkill(false);
				break;
			}
			break;
		}
		case -4:
		case 54:
			// Left and right page the description lines, which must already be loaded.
			MenuScreen.scrollOffset++;
			if (MenuScreen.scrollOffset >= MenuScreen.scrollLines.length) {
				MenuScreen.scrollOffset = 0;
			}
			break;
		case -3:
		case 52:
			MenuScreen.scrollOffset--;
			if (MenuScreen.scrollOffset < 0) {
				MenuScreen.scrollOffset = MenuScreen.scrollLines.length - 1;
			}
			break;
		case -2:
		case 56:
			// Changing the skill resets the description scroll and drops scrollLines so they are
			// rebuilt.
			game.descScroll = 0;
			game.selectedIndex++;
			MenuScreen.scrollLines = null;
			if (game.selectedIndex >= count) {
				game.selectedIndex = 0;
			}
			break;
		case -1:
		case 50:
			game.descScroll = 0;
			game.selectedIndex--;
			MenuScreen.scrollLines = null;
			if (game.selectedIndex < 0) {
				game.selectedIndex = count - 1;
			}
			break;
		}
	}
	
	int findTargetIndex(String group, boolean reverse) {
		// Finds a skill slot by group. One literal selects ids strictly between treasureMin and
		// treasureMax, and the literal that also heads game.commands selects the rest. Slots
		// holding -1 are skipped. reverse true scans from the first slot, false from the last, and
		// no match gives 0.
		int n = game.currentHero.skills.length;
		if (reverse) {
			for (byte i = 0; i < n; i++) {
				if (game.currentHero.skills[i][0] != -1) {
					// 获得类型
					if (group.equals("\u5b9d\u7269")) {
						if (game.currentHero.skills[i][0] > game.treasureMin
								&& game.currentHero.skills[i][0] < game.treasureMax) {
							return i;
						}
					} else if (group.equals("\u653b\u51fb")) {
						if (game.currentHero.skills[i][0] <= game.treasureMin
								|| game.currentHero.skills[i][0] >= game.treasureMax) {
							return i;
						}
					}
				}
			}
		} else {
			int i;
			for (i = n - 1; i >= 0; i--) {
				if (game.currentHero.skills[i][0] != -1) {
					// 获得类型
					if (group.equals("\u5b9d\u7269")) {
						if (game.currentHero.skills[i][0] > game.treasureMin
								&& game.currentHero.skills[i][0] < game.treasureMax) {
							return i;
						}
					} else if (group.equals("\u653b\u51fb")) {
						if (game.currentHero.skills[i][0] <= game.treasureMin
								|| game.currentHero.skills[i][0] >= game.treasureMax) {
							return i;
						}
					}
				}
			}
		}
		return 0;
	}
	
	boolean allActed(Hero[] src) {
		// True when no unit is alive, unacted and able to act.
		boolean f = true;
		for (int i = 0; i < src.length; i++) {
			if (src[i] == null) {
				continue;
			}
			if (src[i].alive && !src[i].acted && isTargetable(src[i])) {
				f = false;
				return f;
			}
		}
		return f;
	}

	int findReadyIndex(Hero[] src) {
		// Same test as findFirstReady.
		int index = -1;
		for (int i = 0; i < src.length; i++) {
			if (src[i] == null) {
				continue;
			}
			if (!src[i].acted && src[i].alive && isTargetable(src[i])) {
				index = i;
				break;
			}
		}
		return index;
	}
	
	Hero pickReady(Hero[] src) {
		int ns = 0;
		Hero selected = null;
		// Falls back to the first live unacted unit even if it cannot act. Callers need at least
		// one live unacted unit, or index stays -1.
		int index = findReadyIndex(src);
		if (index == -1) {
			for (int i = 0; i < src.length; i++) {
				if (src[i] != null && src[i].alive && !src[i].acted) {
					index = i;
					break;
				}
			}
		}
		selected = src[index];
		return selected;
	}

	Hero pickFirstAlive(Hero[] src) {
		// With no live unit this returns src[0], which may be null or dead, so the callers
		// recheck.
		int index = 0;
		Hero selected = null;
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null && src[i].alive) {
				index = i;
				break;
			}
		}
		selected = src[index];
		return selected;
	}
	
	void startRandomTurn() {
		// 敌方行动，随机选择一个存活的己方目标
		while (true) {
			// Draws random hero slots until one is non-null and alive, so at least one hero must
			// be alive.
			game.currentHero = game.heroes[ImageUtil.randomInt(
					GameScreen.random, game.heroes.length)];
			if (game.currentHero == null) {
				continue;
			}
			if (game.currentHero.alive) {
				break;
			}
		}
		// Plans against that hero's stats.
		int[] data = getStats(game.currentHero);
		int heroHp = data[0];
		int heroAttack = data[1];
		int heroAccuracy = data[2];
		int heroAgility = data[3];
		int heroArmor = data[4];
		planAction(heroHp, heroAttack, heroAccuracy,
				heroAgility, heroArmor, Hero.directionOf(
						game.currentHero.typeId, game));
		setState(2);
	}
	
	Hero pickLower(Hero a, Hero b) {
		// Ties go to a.
		if (a.hp <= b.hp) {
			return a;
		}
		return b;
	}

	Hero pickLowestHp(Hero[] src) {
		// Returns the lowest hp among non-null units, alive or not, or null when all are null.
		Hero selected = null;
		for (int i = 0; i < src.length; i++) {
			if (src[i] != null) {
				if (selected == null) {
					selected = src[i];
				} else {
					selected = pickLower(selected, src[i]);
				}
			}
		}
		return selected;
	}
	
	void applyEffect(Hero hero, EffectModifier effect) {
		int x = 0;
		// Debuff types 3 and 4 only log a message while more than 1 turn remains; types 5 and 6
		// change hp.
		switch (effect.type) {
		case 3:
			if (effect.turns > 1) {
				game.addMessage(game.unitName(hero, true) + "\u7ee7\u7eed\u7761\u7720\u4e2d");
			}
			break;
		case 4:
			if (effect.turns > 1) {
				game.addMessage(game.unitName(hero, true) + "\u7ee7\u7eed\u51b0\u51bb\u4e2d");
			}
			break;
		case 5: {
			// 中毒
			int damage = -1 * ((hero.maxHp / 10) * effect.value / 10);
			// Poison takes a tenth of max hp times value over 10. Example: max hp 200 and value 30
			// give -60, shown as a floating number and applied through Hero.changeHp.
			StatusEffect current = new StatusEffect();
			current.owner = hero;
			current.value = damage;
			hero.numbers.addElement(current);
			Hero.changeHp(hero, damage);
			game.addMessage(game.unitName(hero, true) + "\u4e2d\u6bd2\u4e2d\uff0c\u53d7\u5230\u4f24\u5bb3"
					+ damage);
			break;
		}
		case 6: {
			// Regeneration heals the same way, capped at max hp. Example: max 200 and value 15
			// heal 30; no floating number is added.
			int recovery = ((((hero.maxHp / 10) * effect.value) / 10));
			hero.hp += recovery;
			if (hero.hp > hero.maxHp) {
				hero.hp = hero.maxHp;
			}
			game.addMessage(game.unitName(hero, true) + "\u6062\u590d\u6c14\u8840"
					+ recovery);
			break;
		}
		}
	}

	boolean noBlockingUnits(Hero[] src) {
		// Units in state 0 or 8 do not block the next action, and a null list never blocks.
		if (src == null) {
			return true;
		}
		boolean f = true;
		for (int k = 0; k < src.length; k++) {
			if (src[k] == null) {
				continue;
			}
			if (src[k].state != 0
					&& src[k].state != 8) {
				f = false;
				return f;
			}
		}
		return f;
	}

	Hero pickNextTarget() {
		// Takes the first unacted hero able to act and the first such enemy, then keeps the one
		// with more agility; a tie goes to the enemy. The alive flag is not checked.
		Hero target = null;
		for (int i = 0; i < game.heroes.length; i++) {
			if (game.heroes[i] == null) {
				continue;
			}
			if (!game.heroes[i].acted && isTargetable(game.heroes[i])) {
				if (target != null) {
					target = target.agility > game.heroes[i].agility ? target : game.heroes[i];
				} else {
					target = game.heroes[i];
				}
				break;
			}
		}
		for (int i = 0; i < game.enemies.length; i++) {
			if (game.enemies[i] == null) {
				continue;
			}
			if (!game.enemies[i].acted && isTargetable(game.enemies[i])) {
				if (target != null) {
					target = target.agility > game.enemies[i].agility ? target : game.enemies[i];
				} else {
					target = game.enemies[i];
				}
				break;
			}
		}
		return target;
	}

	void drawInventory(Graphics g) {
		// Lists expHeroes in a centered 80 px panel, one font line each, with the cursor beside
		// the selected entry.
		int old = g.getColor();
		g.setColor(0xFFFFFF);
		int n = game.expHeroes.size();
		int h = 80;
		int w = canvas.getWidth() - 20;
		int x = (canvas.getWidth() - w) / 2;
		int y = (canvas.getHeight() - h) / 2;
		GameScreen.drawPanel(g, x, y - 8, w, h + 10);
		if (n > 0) {
			int size = GameCanvas.font.getHeight();
			int maxlines = h / size;
			int i;
			int start = 0;
			int end = n;
			// Once the selection passes the first page, the window keeps it on the last visible
			// line. Example: 16 px lines give 5 rows, so selection 7 of 10 shows entries 3 to 7.
			if (game.selectedIndex < maxlines) {
				start = 0;
				if (start + maxlines < n) {
					end = start + maxlines;
				}
			} else {
				start = game.selectedIndex - (maxlines - 1);
				if (start + maxlines < n) {
					end = start + maxlines;
				}
			}
			i = y + 3;
			for (int k = start; k < end; k++) {
				Hero s = (Hero) game.expHeroes.elementAt(k);
				if (game.selectedIndex == k) {
					// 画出光标标记
					g.drawImage(GameScreen.cursorImage, x + (GameScreen.frameTick / 6 % 2) * 3, i
							+ (size - GameScreen.cursorImage.getHeight()) / 2, 0);
				}
				String name = game.unitName(s, true)
						+ " LV:"
						+ s.level;
				// Units that game.canSwapIn accepts are drawn brighter.
				if (game.canSwapIn(s)) {
					// 可出战者使用亮色
					g.setColor(255, 255, 255);
					ImageUtil.drawShadowText(g, name, x + 15 + 3, i, 255, 255, 255,
							4 * 4 + 5, 2, 52, GameCanvas.font, 0);
				} else {
					g.setColor(200, 200, 200);
					ImageUtil.drawShadowText(g, name, x + 15 + 3, i, 200, 200, 200,
							4 * 4 + 5, 2, 52, GameCanvas.font, 0);
				}
				i += size;
			}
			// Arrows blink above and below when entries are hidden on either side.
			if (start > 0) {
				ImageUtil.drawTile(GameScreen.canvas, g, GameScreen.arrowImage2,
						(canvas.getWidth() - 14) >> 1, y - 6
								- (GameScreen.frameTick / 6 % 2) * 2, 14, 8, 0);
			}
			if (end < n) {
				ImageUtil.drawTile(GameScreen.canvas, g, GameScreen.arrowImage2,
						(canvas.getWidth() - 14) >> 1, (y + h)
								- (GameScreen.frameTick / 6 % 2) * 2, 14, 8, 1);
			}
		} else {
			String info = "\u65e0";
			g.drawString(info, x + ((w - GameCanvas.font
					.stringWidth(info)) >> 1), y + 20, 0);
		}
		g.setColor(old);
		GameScreen.drawEdgeArrows(g, true, true);
	}
	
	void drawStatusMenu(Graphics g) {
		// Sizes the options box from the width of the swap option's literal plus 40, and from the
		// line count plus 20 px, then centers it on the canvas.
		int height = GameCanvas.font.getHeight();
		int wh = GameCanvas.font.stringWidth("\u66f4\u6362\u51fa\u6218") + 40;
		int he = height * game.options.length + 10 + 10;
		int xh = (canvas.getWidth() - wh) >> 1;
		int yh = (canvas.getHeight() - he) >> 1;
		game.drawOptionMenu(g, game.options, xh, yh, wh, he, GameScreen.optionIndex);
		GameScreen.drawEdgeArrows(g, true, true);
	}
}
