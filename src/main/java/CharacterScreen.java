/*
 * Draws and drives a character status screen with three browsable tabs (attributes, skills,
 * equipment), plus overlay modes for spending attribute points, reading a skill description and
 * acting on an equipped item. handleKey and paintByMode both switch on menuTab, so a key handler
 * changes the mode and the next paint shows it; both switches use the mode numbers given in the
 * menuTab comment. The hero is held in player and must be set before painting or before handling
 * keys that read it. Wrapped text and its scroll position live in static fields shared by the
 * description and item-menu overlays, and setting wrappedLines to null makes the next paint
 * rebuild it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the UI state for one hero; all drawing goes through static helpers on GameScreen and
 * ImageUtil, sized from GameScreen.canvas.
 */
public class CharacterScreen {
    GameScreen game;
    /**
     * The hero being shown; it is assigned from outside, and releaseResources sets it back to
     * null.
     */
    Hero player = null;
    // 0 attributes, 1 skills, 2 equipment, 4 point allocation, 8 skill description, 9 item menu
    int menuTab = 0;
    /**
     * Animation whose frame count sets the hero's frame cycle in updateFrame; it is released only
     * when the game has no current view.
     */
    Animation itemView = null;
    /**
     * Item the item menu acts on; openItemMenu sets it and resetMenu clears it.
     */
    Item selectedItem = null;
    // opening animation step of the panel, 0..5
    int barLevel;
    /**
     * Options of the item menu built by openItemMenu; paintMenu sizes the menu box from the width
     * of entry 0.
     */
    String[] menuOptions = null;
    int[][] statRanges = {new int[]{33, 5}, new int[]{59, 25}, new int[]{49, 55}, new int[]{16, 55}, new int[]{6, 25}};
    /**
     * Selected row in the current tab: attribute row 0..5, skill index, or equipment row where 0
     * is the weapon and 1 and up are the other slots.
     */
    int cursor = 0;
    /**
     * Selected row inside the item menu, wrapping over menuOptions.
     */
    int subCursor = 0;
    static int[] tabIndexes = {3, 4, 5, 7, 6};
    /**
     * Wrapped lines of the text on show, shared by the skill description and the item menu; null
     * makes the next paint wrap the text again and reset scroll.
     */
    static String[] wrappedLines = null;
    /**
     * True right after a point was moved on the cursor row, so the next attribute paint draws the
     * highlighted marker on that row; that paint then clears it.
     */
    private boolean changed;
    /**
     * Index of the first wrapped line shown; key handlers keep it within 0..wrappedLines.length-1,
     * wrapping at both ends.
     */
    static int scroll = 0;
    // points assigned but not yet applied; index 6 holds the unused points
    int[] pendingPoints = new int[7];

    /**
     * Keeps the owning GameScreen, used for hero descriptions, skill counts, menus, images and
     * closeDetail.
     */
    public CharacterScreen(GameScreen game) {
        this.game = game;
    }

    /**
     * Advances the hero frame one step every 4 ticks, modulo Animation.frameCount(itemView, 0);
     * e.g. at tick 37 with 3 frames, 37/4 = 9 and 9 % 3 = 0.
     */
    void updateFrame() {
        this.player.frame = (GameScreen.frameTick / 4) % Animation.frameCount(this.itemView, 0);
    }

    /**
     * Paints only while GameScreen.screenId is 20; on any other screen nothing is drawn here.
     */
    void paintScreen(Graphics graphics) {
        switch (GameScreen.screenId) {
            case 20:
                paintByMode(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the attribute tab: a panel that grows from the centre, the header block, then two
     * bordered columns. The left column lists the six spendable attributes with pending points
     * added, plus the unused count; the right column shows max HP, max MP and four derived stats
     * with their difference from the base value.
     */
    void paintAttributes(Graphics graphics) {
        graphics.getColor();
        int rowHeight = 15;
        int fifthWidth = GameScreen.canvas.getWidth() / 5;
        int twoFifthsWidth = fifthWidth * 2;
        int height = GameScreen.canvas.getHeight();
        int leftX = 15;
        int width = GameScreen.canvas.getWidth();
        int rightX = (width / 2) + 5;
        // Copies the hero's unused points into the pending pool on every paint, so the pool that
        // allocation mode spends starts from the hero's current count.
        this.pendingPoints[6] = this.player.attributes[6];
        int offset = 0;
        if (GameScreen.canvas.getWidth() > this.game.wideWidth) {
            int wideOffset = 40;
        }
        // The panel scales by barLevel/5 around the screen centre; e.g. width 240 and barLevel 2
        // give a panel 96 wide at x (240-96)/2 = 72. At barLevel 5 it fills the screen.
        int panelX = (width - ((width * this.barLevel) / 5)) / 2;
        int panelY = (height - ((height * this.barLevel) / 5)) / 2;
        int panelWidth = (width * this.barLevel) / 5;
        int panelHeight = (height * this.barLevel) / 5;
        GameScreen.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        GameScreen.drawStatLabel(graphics, "状态", (width - 24) / 2, 12);
        GameScreen.drawCorners(graphics, panelX, panelY, panelWidth, panelHeight);
        // While the panel is still growing only the frame is drawn and barLevel rises by one per
        // paint; the contents appear from the paint where it is already 5.
        if (this.barLevel < 5) {
            this.barLevel++;
        } else {
            // drawSectionHeader returns the y just below the header block, and both columns start
            // 5 pixels under it.
            int top = drawSectionHeader(graphics, 0);
            GameScreen.drawBorder(graphics, 15, top + 5, (width / 2) - 20, (height - top) - 20);
            GameScreen.drawBorder(graphics, (width / 2) + 5, top + 5, (width / 2) - 20, (height - top) - 20);
            if (twoFifthsWidth / 2 < 2) {
                int minHalf = 2;
            }
            int columnX = 0;
            int columnY = 0;
            int statX = (width / 2) + 10;
            int listY = top + 10;
            int labelX = 20;
            // In allocation mode (tab 4) a cursor image marks the selected row at the left edge;
            // rows are rowHeight 15 pixels tall and the 12-pixel image is centred in the row.
            if (this.menuTab == 4) {
                graphics.drawImage(GameScreen.cursorImage, 3, (listY + 3) + ((rowHeight - 12) / 2) + (this.cursor * rowHeight), 0);
            }
            // Draws a 12x12 marker at the right of each of rows 0..5, taking the tile at x 12 of
            // markerImage for the row just changed and the tile at x 0 otherwise.
            for (byte row = 0; row < 6; row++) {
                if (this.changed && row == this.cursor) {
                    ImageUtil.drawRegion(graphics, this.game.markerImage, 12, 0, 12, 12, 0, (width / 2) - 20, (listY + 3) + ((rowHeight - 12) / 2) + (this.cursor * rowHeight), 0);
                } else {
                    ImageUtil.drawRegion(graphics, this.game.markerImage, 0, 0, 12, 12, 0, (width / 2) - 20, (listY + 3) + ((rowHeight - 12) / 2) + (row * rowHeight), 0);
                }
            }
            // Cleared after one paint, so the changed highlight shows only on the frame after a
            // key press.
            this.changed = false;
            // Every row gets the same colour except the cursor row, which gets a second colour;
            // cursor must be in 0..5 to index this array.
            int[] rowColors = {16773768, 16773768, 16773768, 16773768, 16773768, 16773768};
            rowColors[this.cursor] = 16776373;
            drawLabeledRow(graphics, "根骨", this.player.attributes[0] + this.pendingPoints[0], 0, labelX, listY + 3, rowColors[0], 3809841, false);
            drawLabeledRow(graphics, "智慧", this.player.attributes[1] + this.pendingPoints[1], 0, labelX, (listY + 3) + rowHeight, rowColors[1], 3809841, false);
            drawLabeledRow(graphics, "力量", this.player.attributes[2] + this.pendingPoints[2], 0, labelX, (listY + 3) + (rowHeight * 2), rowColors[2], 3809841, false);
            drawLabeledRow(graphics, "耐力", this.player.attributes[3] + this.pendingPoints[3], 0, labelX, (listY + 3) + (rowHeight * 3), rowColors[3], 3809841, false);
            drawLabeledRow(graphics, "敏捷", this.player.attributes[4] + this.pendingPoints[4], 0, labelX, (listY + 3) + (rowHeight * 4), rowColors[4], 3809841, false);
            drawLabeledRow(graphics, "潜力", this.player.attributes[5] + this.pendingPoints[5], 0, labelX, (listY + 3) + (rowHeight * 5), rowColors[5], 3809841, false);
            // The unused row shows attributes[6] directly, because allocation already lowers it as
            // points are moved into pending.
            drawLabeledRow(graphics, "未用", this.player.attributes[6], 0, labelX, (listY + 3) + (rowHeight * 6), 16773768, 3809841, false);
            drawStatName(graphics, statX + 3, listY + 3, this.player.maxHp, 10);
            drawStatName(graphics, statX + 3, (listY + 3) + rowHeight, this.player.maxMp, 4);
            int attackWidth = drawStatName(graphics, statX + 3, (listY + 3) + (rowHeight * 2), this.player.attack, 1);
            // The bonus is current attack minus base attack. Zero draws nothing, a negative value
            // goes straight to drawSignedNumber, and a positive one is preceded by tile 11 of the
            // digit strip, which shifts the number 8 pixels right. Defense, agility and potential
            // repeat this pattern.
            int attackBonus = this.player.attack - this.player.baseAttack;
            if (attackBonus < 0) {
                GameScreen.drawSignedNumber(graphics, attackBonus, statX + 6 + attackWidth, (listY + 3) + (rowHeight * 2) + ((rowHeight - 10) / 2));
            } else if (attackBonus > 0) {
                ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, statX + 6 + attackWidth, (listY + 3) + (rowHeight * 2) + ((rowHeight - 10) / 2), 8, 10, 11);
                GameScreen.drawSignedNumber(graphics, attackBonus, statX + 6 + attackWidth + 8, (listY + 3) + (rowHeight * 2) + ((rowHeight - 10) / 2));
            }
            int defenseWidth = drawStatName(graphics, statX + 3, (listY + 3) + (rowHeight * 3), this.player.defense, 2);
            int defenseBonus = this.player.defense - this.player.baseDefense;
            if (defenseBonus < 0) {
                GameScreen.drawSignedNumber(graphics, defenseBonus, statX + 6 + defenseWidth, (listY + 3) + (rowHeight * 3) + ((rowHeight - 10) / 2));
            } else if (defenseBonus > 0) {
                ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, statX + 6 + defenseWidth, (listY + 3) + (rowHeight * 3) + ((rowHeight - 10) / 2), 8, 10, 11);
                GameScreen.drawSignedNumber(graphics, defenseBonus, statX + 6 + defenseWidth + 8, (listY + 3) + (rowHeight * 3) + ((rowHeight - 10) / 2));
            }
            int agilityWidth = drawStatName(graphics, statX + 3, (listY + 3) + (rowHeight * 4), this.player.agility, 6);
            int agilityBonus = this.player.agility - this.player.baseAgility;
            if (agilityBonus < 0) {
                GameScreen.drawSignedNumber(graphics, agilityBonus, statX + 6 + agilityWidth, (listY + 3) + (rowHeight * 4) + ((rowHeight - 10) / 2));
            } else if (agilityBonus > 0) {
                ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, statX + 6 + agilityWidth, (listY + 3) + (rowHeight * 4) + ((rowHeight - 10) / 2), 8, 10, 11);
                GameScreen.drawSignedNumber(graphics, agilityBonus, statX + 6 + agilityWidth + 8, (listY + 3) + (rowHeight * 4) + ((rowHeight - 10) / 2));
            }
            int potentialWidth = drawStatName(graphics, statX + 3, (listY + 3) + (rowHeight * 5), this.player.potential, 7);
            int potentialBonus = this.player.potential - this.player.basePotential;
            if (potentialBonus < 0) {
                GameScreen.drawSignedNumber(graphics, potentialBonus, statX + 6 + potentialWidth, (listY + 3) + (rowHeight * 5) + ((rowHeight - 10) / 2));
            } else if (potentialBonus > 0) {
                ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, statX + 6 + potentialWidth, (listY + 3) + (rowHeight * 5) + ((rowHeight - 10) / 2), 8, 10, 11);
                GameScreen.drawSignedNumber(graphics, potentialBonus, statX + 6 + potentialWidth + 8, (listY + 3) + (rowHeight * 5) + ((rowHeight - 10) / 2));
            }
            // Side arrows at the vertical centre of both screen edges move by one pixel every 3
            // ticks.
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, 0 + ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 0);
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, (GameScreen.canvas.getWidth() - 8) - ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 1);
            GameScreen.drawEdgeArrows(graphics, true, true);
        }
    }

    /**
     * Draws the label, glyph 15 and the value starting at x, then glyph 10 and maxValue when
     * showMax is set; each glyph is an 8x10 tile of the digits image, and the numbers sit 1 pixel
     * lower than the label.
     */
    void drawLabeledRow(Graphics graphics, String label, int value, int maxValue, int x, int y, int color, int shadowColor, boolean showMax) {
        int left = x;
        int valueX = left + GameScreen.drawStatLabel(graphics, label, left, y);
        ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, valueX, y + 1, 8, 10, 15);
        valueX += 8;
        int valueEnd = valueX + GameScreen.drawSignedNumber(graphics, value, valueX, y + 1);
        if (showMax) {
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, valueEnd, y + 1, 8, 10, 10);
            valueEnd += 8;
            int end = valueEnd + GameScreen.drawSignedNumber(graphics, maxValue, valueEnd, y + 1);
        }
    }

    /**
     * Fills a background rectangle, then a bar whose width is value*width/max; e.g. value 30, max
     * 120 and width 80 give 20 pixels. max must not be zero.
     */
    void drawBar(Graphics graphics, int x, int y, int width, int max, int value, int height, int backColor, int barColor) {
        graphics.setColor(backColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(barColor);
        graphics.fillRect(x, y, (value * width) / max, height);
    }

    /**
     * Frees the item view only if the game has no current view, then drops the hero, resets the
     * panel animation so the next opening grows again, clears the Item cache and asks for garbage
     * collection.
     */
    void releaseResources() {
        if (this.game.currentView == null) {
            Animation.release(this.itemView);
            this.itemView = null;
        }
        this.player = null;
        this.barLevel = 0;
        Item.clearCache();
        System.gc();
    }

    /**
     * Once the panel is open, draws the shared header inside a border at y 36 in the title font:
     * hero description, HP and MP as value/max, EXP as value/next, and level. It then restores the
     * colour and switches to the normal font. It returns 46 + 3*15 = 91 even when nothing is
     * drawn, so callers can lay out beneath it.
     */
    int drawSectionHeader(Graphics graphics, int mode) {
        int color = graphics.getColor();
        graphics.setFont(GameCanvas.titleFont);
        int lineHeight = 15;
        int blockHeight = lineHeight * 3;
        if (this.barLevel > 4) {
            GameScreen.drawBorder(graphics, 15, 36, GameScreen.canvas.getWidth() - 30, blockHeight + 10);
            GameScreen.drawStatLabel(graphics, this.game.describeHero(this.player, true), 20, 41);
            int rightX = (GameScreen.canvas.getWidth() / 2) + 10;
            drawStatLine(graphics, 20, 41 + lineHeight, this.player.maxHp, this.player.hp, 0, true);
            drawStatLine(graphics, rightX, 41 + lineHeight, this.player.maxMp, this.player.mp, 1, true);
            drawStatLine(graphics, 20, 41 + (lineHeight * 2), this.player.nextExp, this.player.exp, 8, true);
            // Level passes nextExp as max, but showMax is false, so only the level value is drawn.
            drawStatLine(graphics, rightX, 41 + (lineHeight * 2), this.player.nextExp, this.player.level, 9, false);
            graphics.setColor(color);
            graphics.setFont(GameCanvas.normalFont);
        }
        return 46 + blockHeight;
    }

    /**
     * Draws one of ten labels chosen by type (index 0..9 into the literal array), then glyph 15,
     * then either value, glyph 10 and max, or value alone, and restores the caller's colour. It
     * returns the drawn width measured from x, plus 10 pixels of spacing.
     */
    static int drawStatLine(Graphics graphics, int x, int y, int max, int value, int type, boolean showMax) {
        int color = graphics.getColor();
        int start = 0;
        graphics.setColor(16773768);
        int width = start + GameScreen.drawStatLabel(graphics,
                (new String[]{"气血", "内力", "力量", "智慧", "耐力", "韧性", "敏捷", "潜力", "EXP", "LV"})[type], x, y);
        ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, x + width, y + 1, 8, 10, 15);
        width += 8;
        int end;
        if (showMax) {
            int valueEnd = width + GameScreen.drawSignedNumber(graphics, value, x + width, y + 1);
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, x + valueEnd, y + 1, 8, 10, 10);
            valueEnd += 8;
            end = valueEnd + GameScreen.drawSignedNumber(graphics, max, x + valueEnd, y + 1);
        } else {
            end = width + GameScreen.drawSignedNumber(graphics, value, x + width, y + 1);
        }
        graphics.setColor(color);
        end += 10;
        return end;
    }

    /**
     * Draws the skill tab: the growing panel, the header, and a scrolling list of skill names with
     * a cursor, or a centred notice when the hero has no skills.
     */
    void paintSkills(Graphics graphics) {
        int color = graphics.getColor();
        int lineHeight = GameCanvas.normalFont.getHeight();
        int top = 20;
        int height = GameScreen.canvas.getHeight();
        graphics.setColor(255, 255, 255);
        int skillCount = this.game.skillCount(this.player);
        int width = GameScreen.canvas.getWidth();
        int left = 0;
        int arrowBaseY = top;
        int panelX = (width - ((width * this.barLevel) / 5)) / 2;
        int panelY = (height - ((height * this.barLevel) / 5)) / 2;
        int panelWidth = (width * this.barLevel) / 5;
        int panelHeight = (height * this.barLevel) / 5;
        GameScreen.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        GameScreen.drawStatLabel(graphics, "技能", (width - 24) / 2, 12);
        GameScreen.drawCorners(graphics, panelX, panelY, panelWidth, panelHeight);
        if (this.barLevel < 5) {
            this.barLevel++;
        } else {
            int headerBottom = drawSectionHeader(graphics, 0);
            GameScreen.drawBorder(graphics, left + 15, headerBottom + 5, width - 30, (height - headerBottom) - 20);
            if (skillCount > 0) {
                // Rows that fit below the header with 30 pixels of margin; e.g. height 320, header
                // bottom 91 and line height 16 give (320-91-30)/16 = 12 rows.
                int visibleRows = (height - headerBottom - 30) / lineHeight;
                int total = skillCount;
                int start = 0;
                if (total > visibleRows) {
                    int shown = visibleRows;
                } else {
                    int shown = total;
                }
                int shown = 0;
                int offsetX = 0;
                int offsetY = 0;
                int first;
                int last;
                // The window starts at 0 until the cursor passes the last visible row, then slides
                // so the cursor is the bottom row; e.g. 12 visible rows and cursor 15 give first 4
                // and last min(16, total).
                if (this.cursor < visibleRows) {
                    first = 0;
                    int selected = this.cursor;
                    last = first + visibleRows < total ? first + visibleRows : total;
                } else {
                    first = this.cursor - (visibleRows - 1);
                    int lastRow = visibleRows - 1;
                    last = first + visibleRows < total ? first + visibleRows : total;
                }
                int rowY = headerBottom + 10;
                for (int index = first; index < last; index++) {
                    // Column 0 of each skills entry is the skill id used to look up its name.
                    int skillId = this.player.skills[index][0];
                    if (this.cursor == index) {
                        // The cursor image sits at the left edge and shifts 3 pixels every 6
                        // ticks.
                        graphics.drawImage(GameScreen.cursorImage, left + ((GameScreen.frameTick / 6) % 2) * 3, rowY + ((lineHeight - GameScreen.cursorImage.getHeight()) / 2), 0);
                    }
                    String name = ItemText.skillName(skillId, this.game);
                    graphics.setColor(255, 255, 255);
                    GameScreen.drawOutlinedText(graphics, name, left + 30 + 20, rowY, 16773768, 547173);
                    rowY += lineHeight;
                }
                // Up and down arrows appear only when rows are hidden above or below the window.
                if (first > 0) {
                    ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage2, (GameScreen.canvas.getWidth() - 14) >> 1, arrowBaseY - 6 - ((GameScreen.frameTick / 6) % 2) * 2, 14, 8, 0);
                }
                if (last < total) {
                    ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage2, (GameScreen.canvas.getWidth() - 14) >> 1, height - arrowBaseY - ((GameScreen.frameTick / 6) % 2) * 2, 14, 8, 1);
                }
            } else {
                String str = "无特技";
                graphics.drawString(str, left + ((width - GameCanvas.normalFont.stringWidth(str)) >> 1), arrowBaseY + 20, 0);
            }
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, 0 + ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 0);
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, (GameScreen.canvas.getWidth() - 8) - ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 1);
            GameScreen.drawEdgeArrows(graphics, true, true);
            graphics.setColor(color);
        }
    }

    /**
     * Draws the equipment tab: one row for the weapon, then one row per slot type of the hero.
     * Each row shows the slot label and either the item's icon, frame and coloured name, or the
     * empty-slot text.
     */
    void paintEquipment(Graphics graphics) {
        int color = graphics.getColor();
        int lineHeight = GameCanvas.normalFont.getHeight();
        int top = 20;
        int height = GameScreen.canvas.getHeight();
        int left = 0;
        int width = GameScreen.canvas.getWidth();
        int arrowBaseY = top;
        int panelX = (width - ((width * this.barLevel) / 5)) / 2;
        int panelY = (height - ((height * this.barLevel) / 5)) / 2;
        int panelWidth = (width * this.barLevel) / 5;
        int panelHeight = (height * this.barLevel) / 5;
        GameScreen.drawPanel(graphics, panelX, panelY, panelWidth, panelHeight);
        GameScreen.drawStatLabel(graphics, "装备", (width - 24) / 2, 12);
        GameScreen.drawCorners(graphics, panelX, panelY, panelWidth, panelHeight);
        if (this.barLevel < 5) {
            this.barLevel++;
        } else {
            int headerBottom = drawSectionHeader(graphics, 0);
            GameScreen.drawBorder(graphics, left + 15, headerBottom + 5, width - 30, (height - headerBottom) - 20);
            graphics.setColor(255, 255, 255);
            int labelX = 50;
            int rowY = headerBottom + 10;
            Hero hero = this.player;
            GameScreen.drawOutlinedText(graphics, "武器：", labelX, rowY, 16773768, 0);
            labelX += 5;
            int itemX = labelX + GameCanvas.normalFont.stringWidth("武器:");
            if (hero.weapon != null) {
                // The icon is a 16x16 tile chosen by Item.iconFrame from the item's icon sheet,
                // with itemFrameImage drawn over it; the name starts 18 pixels to the right.
                ImageUtil.drawTile(GameScreen.canvas, graphics, Item.iconImage(hero.weapon.id, this.game), itemX, rowY, 16, 16, Item.iconFrame(hero.weapon.id, this.game));
                graphics.drawImage(this.game.itemFrameImage, itemX, rowY, 0);
                itemX += 18;
                int[] rgb = Item.nameColor(hero.weapon.id, this.game);
                graphics.setColor(rgb[0], rgb[1], rgb[2]);
                graphics.drawString(Item.nameOf(hero.weapon, hero.weapon.id, this.game), itemX, rowY, 0);
                graphics.setColor(255, 255, 255);
                itemX += 5;
                int nameEnd = itemX + GameCanvas.normalFont.stringWidth(Item.nameOf(hero.weapon, hero.weapon.id, this.game));
            } else {
                GameScreen.drawOutlinedText(graphics, "无装备", itemX, rowY, 16777215, 0);
            }
            for (int slot = 0; slot < hero.slotTypes.length; slot++) {
                int slotX = 50;
                rowY += lineHeight;
                GameScreen.drawOutlinedText(graphics, Item.slotName(hero.slotTypes[slot]) + "：", slotX, rowY, 16773768, 0);
                slotX += 5;
                int slotItemX = slotX + GameCanvas.normalFont.stringWidth(Item.slotName(hero.slotTypes[slot]) + ":");
                // Each slot row reads equipment at the index Hero.slotIndex gives for that row's
                // slot type.
                int index = Hero.slotIndex(hero, hero.slotTypes[slot]);
                if (hero.equipment[index] != null) {
                    ImageUtil.drawTile(GameScreen.canvas, graphics, Item.iconImage(hero.equipment[index].id, this.game), slotItemX, rowY, 16, 16, Item.iconFrame(hero.equipment[index].id, this.game));
                    graphics.drawImage(this.game.itemFrameImage, slotItemX, rowY, 0);
                    slotItemX += 18;
                    int[] rgb = Item.nameColor(hero.equipment[index].id, this.game);
                    graphics.setColor(rgb[0], rgb[1], rgb[2]);
                    graphics.drawString(Item.nameOf(hero.equipment[index], hero.equipment[index].id, this.game), slotItemX, rowY, 0);
                    graphics.setColor(255, 255, 255);
                    slotItemX += 5;
                    int nameEnd = slotItemX + GameCanvas.normalFont.stringWidth(Item.nameOf(hero.equipment[index], hero.equipment[index].id, this.game));
                } else {
                    GameScreen.drawOutlinedText(graphics, "无装备", slotItemX, rowY, 16777215, 0);
                }
            }
            // Cursor row 0 is the weapon row and row n is the n-th slot row, each lineHeight
            // pixels further down.
            graphics.drawImage(GameScreen.cursorImage, 3 + ((GameScreen.frameTick / 3) % 2), headerBottom + 10 + (this.cursor * lineHeight), 0);
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, 0 + ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 0);
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, (GameScreen.canvas.getWidth() - 8) - ((GameScreen.frameTick / 3) % 2), (GameScreen.canvas.getHeight() - 14) >> 1, 8, 14, 1);
            GameScreen.drawEdgeArrows(graphics, true, true);
            graphics.setColor(color);
        }
    }

    /**
     * Forces barLevel to 5, so paints routed through here skip the growing step and draw the
     * contents at once. Overlay modes paint their base tab first: the description over the skill
     * list, and the item menu over the equipment list.
     */
    void paintByMode(Graphics graphics) {
        this.barLevel = 5;
        switch (this.menuTab) {
            case 0:
            case 4:
                paintAttributes(graphics);
                return;
            case 1:
                paintSkills(graphics);
                return;
            case 2:
                paintEquipment(graphics);
                return;
            case 8:
                paintSkills(graphics);
                paintItemDescription(graphics);
                return;
            case 9:
                paintEquipment(graphics);
                paintMenu(graphics);
                return;
            default:
                return;
        }
    }

    /**
     * Draws a centred box, three lines tall, holding the description of the skill under the
     * cursor; on first paint the text is wrapped to the canvas width minus 10, using the width of
     * one full-width character.
     */
    void paintItemDescription(Graphics graphics) {
        int lineHeight = GameCanvas.normalFont.getHeight();
        int boxWidth = GameScreen.canvas.getWidth() - 10;
        int boxHeight = (lineHeight * 3) + 10;
        int boxX = (GameScreen.canvas.getWidth() - boxWidth) >> 1;
        int boxY = (GameScreen.canvas.getHeight() - boxHeight) >> 1;
        int titleY = boxY - 20;
        GameScreen.drawFrame(graphics, boxX, boxY, boxWidth, boxHeight);
        int color = graphics.getColor();
        String str = "";
        if (wrappedLines == null) {
            wrappedLines = ImageUtil.wrapText(ItemText.skillDescription(this.player.skills[this.cursor][0], this.game), GameScreen.canvas.getWidth() - 10, GameScreen.canvas, GameCanvas.normalFont.stringWidth("一"));
            scroll = 0;
        }
        // Arrows inside the box show whether the text can scroll back or forward; forward is
        // offered until scroll reaches the last line.
        if (scroll > 0) {
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, boxX + ((GameScreen.frameTick / 4) % 2) * 2, boxY + ((boxHeight - GameScreen.arrowImage.getHeight()) >> 1), 8, 14, 0);
        }
        if (scroll < wrappedLines.length - 1) {
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, (GameScreen.canvas.getWidth() - 8) - ((GameScreen.frameTick / 4) % 2) * 2, boxY + ((boxHeight - GameScreen.arrowImage.getHeight()) >> 1), 8, 14, 1);
        }
        // Lines that fit the box, with the leftover pixels split evenly above and below; e.g. line
        // height 16 gives a box of 58, rows (58-3)/16 = 3 and spare 7, so the text starts 3 pixels
        // lower.
        int rows = (boxHeight - 3) / lineHeight;
        int spare = (boxHeight - 3) - (rows * lineHeight);
        int textX = boxX;
        int textY = boxY + 3;
        for (int row = 0; row < rows; row++) {
            // Shows lines scroll..scroll+rows-1 and skips indices past the end, so a short text
            // leaves rows blank.
            if (scroll + row < wrappedLines.length) {
                ImageUtil.drawText(GameScreen.canvas, graphics, wrappedLines[scroll + row], textX + 5, textY + 3 + (row * lineHeight) + (spare / 2), 0, GameCanvas.normalFont);
            }
        }
        graphics.setColor(color);
        GameScreen.drawEdgeArrows(graphics, true, true);
    }

    /**
     * Draws the item menu centred in the area above a 40-pixel info strip at the bottom, then the
     * selected item's description in that strip, wrapped and scrolled like the skill description.
     */
    void paintMenu(Graphics graphics) {
        int lineHeight = GameCanvas.normalFont.getHeight();
        // Box width comes from the first option alone plus 40 pixels; height is one line per
        // option plus 10.
        int menuWidth = GameCanvas.normalFont.stringWidth(this.menuOptions[0]) + 40;
        int menuHeight = (lineHeight * this.menuOptions.length) + 10;
        int menuX = (GameScreen.canvas.getWidth() - menuWidth) >> 1;
        int infoHeight = 40;
        int menuY = ((GameScreen.canvas.getHeight() - infoHeight) - menuHeight) >> 1;
        this.game.drawMenu(graphics, this.menuOptions, menuX, menuY, menuWidth, menuHeight, this.subCursor);
        GameScreen.drawFrame(graphics, 0, GameScreen.canvas.getHeight() - infoHeight, GameScreen.canvas.getWidth(), infoHeight);
        if (wrappedLines == null) {
            wrappedLines = ImageUtil.wrapText(Item.descriptionOf(this.selectedItem, this.selectedItem.id, this.game), GameScreen.canvas.getWidth() - 10, GameScreen.canvas, GameCanvas.normalFont.stringWidth("一"));
            scroll = 0;
        }
        if (scroll > 0) {
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, 5 + ((GameScreen.frameTick / 4) % 2) * 2, GameScreen.canvas.getHeight() - infoHeight + ((infoHeight - GameScreen.arrowImage.getHeight()) >> 1), 8, 14, 0);
        }
        if (scroll < wrappedLines.length - 1) {
            ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.arrowImage, (GameScreen.canvas.getWidth() - 13) - ((GameScreen.frameTick / 4) % 2) * 2, GameScreen.canvas.getHeight() - infoHeight + ((infoHeight - GameScreen.arrowImage.getHeight()) >> 1), 8, 14, 1);
        }
        // With the 40-pixel strip, e.g. line height 16 gives 2 rows and 5 spare pixels.
        int rows = (infoHeight - 3) / lineHeight;
        int spare = (infoHeight - 3) - (rows * lineHeight);
        int textX = 5;
        int textY = GameScreen.canvas.getHeight() - infoHeight;
        graphics.setColor(255, 255, 255);
        for (int row = 0; row < rows; row++) {
            if (scroll + row < wrappedLines.length) {
                ImageUtil.drawText(GameScreen.canvas, graphics, wrappedLines[scroll + row], textX + 5, textY + 3 + (row * lineHeight) + (spare / 2), 0, GameCanvas.normalFont);
            }
        }
    }

    /**
     * Draws the label for type (1, 2, 4, 5, 6, 7, 10 or 30; any other value draws no label), then
     * glyph 15 and the value. The label is counted as 24 pixels wide whatever was drawn, and the
     * result is 24 + 8 + the number width, so the caller can place a bonus after it.
     */
    static int drawStatName(Graphics graphics, int x, int y, int value, int type) {
        int width = 0;
        graphics.setColor(16773768);
        switch (type) {
            case 1:
                GameScreen.drawStatLabel(graphics, "攻击", x, y);
                break;
            case 2:
                GameScreen.drawStatLabel(graphics, "防御", x, y);
                break;
            case 4:
                GameScreen.drawStatLabel(graphics, "内力", x, y);
                break;
            case 5:
                GameScreen.drawStatLabel(graphics, "智慧", x, y);
                break;
            case 6:
                GameScreen.drawStatLabel(graphics, "敏捷", x, y);
                break;
            case 7:
                GameScreen.drawStatLabel(graphics, "潜力", x, y);
                break;
            case 10:
                GameScreen.drawStatLabel(graphics, "气血", x, y);
                break;
            case 30:
                GameScreen.drawStatLabel(graphics, "韧性", x, y);
                break;
            default:
                break;
        }
        width += 24;
        ImageUtil.drawTile(GameScreen.canvas, graphics, GameScreen.digitsImage, x + width, y + 1, 8, 10, 15);
        width += 8;
        return width + GameScreen.drawSignedNumber(graphics, value, x + width, y + 1);
    }

    /**
     * Attribute tab keys: one key closes the screen, the confirm group enters allocation mode (tab
     * 4) on row 0, and the left/right groups cycle tabs 0..2 with wrap-around, resetting scroll
     * and cursor.
     */
    void handleAttributeKey(int key) {
        switch (key) {
            case -7:
                this.game.closeDetail();
                return;
            case -6:
            case -5:
            case 53:
                scroll = 0;
                this.menuTab = 4;
                this.cursor = 0;
                return;
            case -4:
            case 54:
                scroll = 0;
                this.menuTab++;
                if (this.menuTab >= 3) {
                    this.menuTab = 0;
                }
                this.cursor = 0;
                return;
            case -3:
            case 52:
                scroll = 0;
                this.menuTab--;
                if (this.menuTab < 0) {
                    this.menuTab = 2;
                }
                this.cursor = 0;
                return;
            default:
                return;
        }
    }

    /**
     * Skill tab keys: confirm opens the description of the cursor skill (tab 8) and nulls
     * wrappedLines so it is wrapped fresh, or closes the screen when there are no skills. Up/down
     * wrap over the skill list and do nothing with zero skills; left/right cycle tabs 0..2.
     */
    void handleSkillKey(int key) {
        int skillCount = this.game.skillCount(this.player);
        switch (key) {
            case -7:
                this.game.closeDetail();
                return;
            case -6:
            case -5:
            case 53:
                if (skillCount <= 0) {
                    this.game.closeDetail();
                    return;
                } else {
                    this.menuTab = 8;
                    wrappedLines = null;
                    return;
                }
            case -4:
            case 54:
                this.menuTab++;
                if (this.menuTab >= 3) {
                    this.menuTab = 0;
                }
                this.cursor = 0;
                return;
            case -3:
            case 52:
                this.menuTab--;
                if (this.menuTab < 0) {
                    this.menuTab = 2;
                }
                this.cursor = 0;
                return;
            case -2:
            case 56:
                if (skillCount == 0) {
                    return;
                }
                this.cursor++;
                if (this.cursor >= skillCount) {
                    this.cursor = 0;
                    return;
                }
                return;
            case -1:
            case 50:
                if (skillCount == 0) {
                    return;
                }
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = skillCount - 1;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Builds the item menu: the unequip option first, the discard option only when the item's type
     * is droppable, and the return option last, then switches to tab 9.
     */
    void openItemMenu(Item item) {
        this.selectedItem = item;
        Vector vector = new Vector();
        vector.addElement("卸下装备");
        if (Item.types[Item.typeIndex(item.id, this.game)].droppable) {
            vector.addElement("丢弃装备");
        }
        vector.addElement("返回");
        // The Vector holds the options while their count is unknown; copyInto fills an array of
        // exactly that size.
        this.menuOptions = new String[vector.size()];
        vector.copyInto(this.menuOptions);
        vector.removeAllElements();
        vector = null;
        this.menuTab = 9;
    }

    /**
     * Picks the item for the equipment cursor, row 0 being the weapon and row n equipment index
     * n-1, and opens the menu only when that slot holds an item; subCursor is reset first so the
     * menu starts on its first option.
     */
    void openSelectedItem() {
        this.subCursor = 0;
        Item item;
        switch (this.cursor) {
            case 0:
                item = this.player.weapon;
                break;
            default:
                item = this.player.equipment[this.cursor - 1];
                break;
        }
        if (item != null) {
            openItemMenu(item);
        }
        Object done = null;
    }

    /**
     * Equipment tab keys: confirm opens the item menu for the cursor row, and up/down wrap over
     * 0..slotTypes.length (the weapon plus one row per slot). Left/right wrap within 0..1, so from
     * this tab (2) forward goes to tab 0 and back goes to tab 1.
     */
    void handleEquipmentKey(int key) {
        int i = 0;
        switch (key) {
            case -7:
                this.game.closeDetail();
                return;
            case -6:
            case -5:
            case 53:
                openSelectedItem();
                return;
            case -4:
            case 54:
                this.menuTab++;
                if (this.menuTab >= 2) {
                    this.menuTab = 0;
                }
                this.cursor = 0;
                return;
            case -3:
            case 52:
                this.menuTab--;
                if (this.menuTab < 0) {
                    this.menuTab = 1;
                }
                this.cursor = 0;
                return;
            case -2:
            case 56:
                this.cursor++;
                if (this.cursor >= this.player.slotTypes.length + 1) {
                    this.cursor = 0;
                    return;
                }
                return;
            case -1:
            case 50:
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = this.player.slotTypes.length;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Routes a key to the handler for the current mode; any mode not listed here ignores keys.
     */
    void handleKey(int key) {
        switch (this.menuTab) {
            case 0:
                handleAttributeKey(key);
                break;
            case 1:
                handleSkillKey(key);
                break;
            case 2:
                handleEquipmentKey(key);
                break;
            case 4:
                handleAllocationKey(key);
                break;
            case 8:
                handleDescriptionKey(key);
                break;
            case 9:
                handleMenuKey(key);
                break;
            default:
                break;
        }
    }

    /**
     * Allocation keys keep attributes[6] plus the sum of pendingPoints[0..5] constant: moving a
     * point to the cursor row takes it from both pendingPoints[6] and the hero's unused count, and
     * taking it back returns it to both. Only the confirm group writes pending points into the
     * hero's attributes.
     */
    void handleAllocationKey(int key) {
        int tabOffset = 4;
        switch (key) {
            case -7:
                // cancel: return the pending points to the unused pool
                this.changed = false;
                // tabOffset 4 takes mode 4 back to the attribute tab 0.
                this.menuTab -= tabOffset;
                this.cursor = 0;
                // Loops over indices 0..5, leaving index 6, the pool, to be zeroed afterwards.
                for (byte b = 0; b < this.pendingPoints.length - 1; b++) {
                    this.player.attributes[6] += this.pendingPoints[b];
                    this.pendingPoints[b] = 0;
                }
                this.pendingPoints[6] = 0;
                return;
            case -6:
            case -5:
            case 53:
                // Adds each pending count to its attribute, then recalcStats rebuilds the hero at
                // its current level; the unused points were already taken from attributes[6] while
                // they were assigned.
                for (byte b = 0; b < this.pendingPoints.length - 1; b++) {
                    this.player.attributes[b] += this.pendingPoints[b];
                    this.pendingPoints[b] = 0;
                }
                this.pendingPoints[6] = 0;
                this.changed = false;
                this.menuTab = 0;
                this.cursor = 0;
                Hero.recalcStats(this.player, this.player.level, false);
                return;
            case -4:
            case 54:
                // A point moves only while the pool is positive; e.g. pool 2 and cursor 1 give
                // pending[1] = 1, pool 1 and unused 1.
                if (this.pendingPoints[6] > 0) {
                    this.pendingPoints[6]--;
                    this.pendingPoints[this.cursor]++;
                    this.player.attributes[6]--;
                    this.changed = true;
                    return;
                }
                return;
            case -3:
            case 52:
                // Only points added in this session can be taken back, since the row's pending
                // count must be nonzero; values already in the hero's attributes are not lowered
                // here.
                if (this.pendingPoints[this.cursor] != 0) {
                    this.pendingPoints[this.cursor]--;
                    this.player.attributes[6]++;
                    this.pendingPoints[6]++;
                    this.changed = true;
                    return;
                }
                return;
            case -2:
            case 56:
                // Moving the cursor clears the changed highlight; the cursor wraps over rows 0..5.
                this.changed = false;
                this.cursor++;
                if (this.cursor >= 6) {
                    this.cursor = 0;
                    return;
                }
                return;
            case -1:
            case 50:
                this.changed = false;
                this.cursor--;
                if (this.cursor < 0) {
                    this.cursor = 5;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Closes the item menu and returns to the equipment tab, dropping the options, the item and
     * the wrapped text; cursor is kept, so the same row stays selected.
     */
    void resetMenu() {
        this.menuOptions = null;
        this.selectedItem = null;
        wrappedLines = null;
        this.menuTab = 2;
    }

    /**
     * Description keys: the confirm and cancel groups return to the skill tab and drop the wrapped
     * text; left/right scroll one line with wrap-around. A paint must have filled wrappedLines
     * before a scroll key arrives.
     */
    void handleDescriptionKey(int key) {
        switch (key) {
            case -7:
            case -6:
            case -5:
            case 53:
                this.menuTab = 1;
                wrappedLines = null;
                return;
            case -4:
            case 54:
                scroll++;
                if (scroll >= wrappedLines.length) {
                    scroll = 0;
                    return;
                }
                return;
            case -3:
            case 52:
                scroll--;
                if (scroll < 0) {
                    scroll = wrappedLines.length - 1;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Item menu keys: cancel closes the menu, confirm runs the option under subCursor, left/right
     * scroll the description strip, and up/down move subCursor with wrap-around.
     */
    void handleMenuKey(int key) {
        switch (key) {
            case -7:
                resetMenu();
                return;
            case -6:
            case -5:
            case 53:
                activateMenuOption();
                return;
            case -4:
            case 54:
                scroll++;
                if (scroll >= wrappedLines.length) {
                    scroll = 0;
                    return;
                }
                return;
            case -3:
            case 52:
                scroll--;
                if (scroll < 0) {
                    scroll = wrappedLines.length - 1;
                    return;
                }
                return;
            case -2:
            case 56:
                this.subCursor++;
                if (this.subCursor >= this.menuOptions.length) {
                    this.subCursor = 0;
                    return;
                }
                return;
            case -1:
            case 50:
                this.subCursor--;
                if (this.subCursor < 0) {
                    this.subCursor = this.menuOptions.length - 1;
                    return;
                }
                return;
            default:
                return;
        }
    }

    // the first call asks for confirmation; the action runs once the dialog has been confirmed
    void activateMenuOption() {
        // Options are matched by their text, so these literals must match the ones added in
        // openItemMenu.
        String str = this.menuOptions[this.subCursor];
        if (str.equals("返回")) {
            resetMenu();
            return;
        }
        if (str.equals("卸下装备")) {
            // GameScreen.confirmed is set back to false before acting, so a later call asks for
            // confirmation again.
            if (GameScreen.confirmed) {
                GameScreen.confirmed = false;
                // A non-weapon is cleared from the slot found for the item's type index;
                // Hero.recalcEquipment then runs before the item is added to the inventory list
                // for its type.
                int type = Item.typeIndex(this.selectedItem.id, this.game);
                if (Item.isWeapon(this.selectedItem.id, this.game)) {
                    this.player.weapon = null;
                } else {
                    this.player.equipment[Hero.slotIndex(this.player, type)] = null;
                }
                Hero.recalcEquipment(this.player);
                this.game.inventoryFor(Item.typeIndex(this.selectedItem.id, this.game)).addElement(this.selectedItem);
                resetMenu();
                GameScreen.showMessageQueue("已经卸下放回行囊", null);
                return;
            }
            GameScreen.startMessageScene("是否确定卸下 " + Item.nameOf(this.selectedItem, this.selectedItem.id, this.game) + " ?");
            return;
        }
        // Discard clears the slot and recalculates in the same way but does not add the item to
        // any inventory list.
        if (str.equals("丢弃装备")) {
            if (GameScreen.confirmed) {
                GameScreen.confirmed = false;
                int type = Item.typeIndex(this.selectedItem.id, this.game);
                if (Item.isWeapon(this.selectedItem.id, this.game)) {
                    this.player.weapon = null;
                } else {
                    this.player.equipment[Hero.slotIndex(this.player, type)] = null;
                }
                Hero.recalcEquipment(this.player);
                resetMenu();
                GameScreen.showMessageQueue("已经丢弃", null);
                return;
            }
            GameScreen.startMessageScene("是否确定丢弃 " + Item.nameOf(this.selectedItem, this.selectedItem.id, this.game) + " ?");
        }
    }
}
