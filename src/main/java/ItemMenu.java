import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle's item menu: the usable items of the bag, one line each, over the field. select
 * takes the item at an index into selected; close takes the menu down. Closed, items is null.
 */
public class ItemMenu {
	Item selected;
	Vector items;
	int index;

	void open(Vector usable) {
		items = usable;
		index = 0;
		selected = null;
	}

	void close() {
		items = null;
	}

	void select(int i) {
		selected = items != null && i >= 0 && i < items.size() ? (Item) items.elementAt(i) : null;
	}

	/** Up and down move with wrap-around, confirm picks the item and asks for the hero it is used on, right soft closes. */
	void keyPressed(GameScreen game, int key) {
		int n = items.size();
		switch (key) {
		case -1:
		case 50:
			index = (index + n - 1) % n;
			break;
		case -2:
		case 56:
			index = (index + 1) % n;
			break;
		case -5:
		case -6:
		case 53:
			select(index);
			close();
			game.battle.beginTargeting(3, false);
			break;
		case -7:
			close();
			break;
		}
	}

	void draw(Graphics g, GameScreen game) {
		int line = GameCanvas.font.getHeight();
		int w = GameScreen.canvas.getWidth() - 40;
		int h = items.size() * line + 10;
		int x = 20;
		int y = (GameScreen.canvas.getHeight() - h) / 2;
		GameScreen.drawPanel(g, x, y, w, h);
		g.setFont(GameCanvas.font);
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			if (i == index) {
				g.drawImage(GameScreen.cursorImage, x + 6, y + 5 + i * line + (line - GameScreen.cursorImage.getHeight()) / 2, 0);
			}
			g.setColor(i == index ? 0xFFF3B5 : 0xFFFFFF);
			Vector same = game.inventoryFor(Item.typeIndex(item.id, game));
			int count = 0;
			for (int k = 0; k < same.size(); k++) {
				count += ((Item) same.elementAt(k)).id == item.id ? 1 : 0;
			}
			g.drawString(Item.nameOf(item, item.id, game) + " \u00d7" + count, x + 22, y + 5 + i * line, 0);
		}
	}
}
