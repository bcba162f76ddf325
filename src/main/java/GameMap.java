/**
 * The game's walking map, read from a data table (see ResourceLoader.loadMaps): one row a line,
 * one digit a cell, 0 a free cell and any other digit a blocking one. cells[column][row].
 */
public class GameMap {
	/** The map loaded at the start, taken by each GameScreen. */
	static GameMap current;

	int columns;
	int rows;
	int[][] cells;

	GameMap(String[][] table) {
		rows = table.length;
		columns = table[0][0].length();
		cells = new int[columns][rows];
		for (int r = 0; r < rows; r++) {
			for (int c = 0; c < columns; c++) {
				cells[c][r] = table[r][0].charAt(c) - '0';
			}
		}
	}
}
