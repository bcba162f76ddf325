/*
 * Finds a route across the map with A*: the constructor builds one reusable Node per cell, indexed
 * [column][row], and findPath searches them with openList and closedList, emptied at each call's
 * start. Moves go one cell up, left, right or down at cost 16, guided by Manhattan cell distance,
 * and a cell is usable only if the goal entity's current collision box placed there is not
 * blocked. Node fields carry over between calls and are overwritten as cells enter the open list.
 */
import java.util.Vector;

public class PathFinder {
	GameScreen game;
	ActiveTask goal;
	Node[][] grid;
	Vector openList = new Vector();
	Vector closedList = new Vector();

	/**
	 * Search record for one cell: cost so far, estimate to the target, their sum, and the cell it
	 * was reached from.
	 */
	class Node {
		public int x;
		public int y;
		public Node parent;
		public int cost = 0;
		public int heuristic = 0;
		public int total = 0;

		public Node(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	public PathFinder(GameScreen screen, ActiveTask entity) {
		game = screen;
		goal = entity;
		grid = new Node[game.map.columns][game.map.rows];
		for (int x = 0; x < game.map.columns; x++) {
			for (int y = 0; y < game.map.rows; y++) {
				grid[x][y] = new Node(x, y);
			}
		}
	}

	// A* search over the map grid; the returned cells run from the target back towards the start.
	public int[][] findPath(int startX, int startY, int targetX, int targetY) {
		openList.removeAllElements();
		closedList.removeAllElements();

		Node current = grid[startX][startY];
		current.cost = 0;
		current.heuristic = Math.abs(current.x - targetX) + Math.abs(current.y - targetY);
		current.total = current.cost + current.heuristic;
		// The start is its own parent, which ends the backtrack below.
		current.parent = current;
		openList.addElement(current);

		int[][] path = null;
		int[][] directions = { { 0, -1 }, { -1, 0 }, { 1, 0 }, { 0, 1 } };
		try {
			do {
				current = pickLowest(openList);
				openList.removeElement(current);
				closedList.addElement(current);

				for (int i = 0; i < directions.length; i++) {
					// Only cells from 1 to size-2 are entered, so the map's outer ring is never on
					// a path.
					if ((current.y + directions[i][1] >= 1)
							&& (current.y + directions[i][1] <= game.map.rows - 2)
							&& (current.x + directions[i][0] >= 1)
							&& (current.x + directions[i][0] <= game.map.columns - 2)) {
						Node neighbor = grid[(current.x + directions[i][0])][(current.y
								+ directions[i][1])];
						if (closedList.contains(neighbor)) {
							continue;
						}
						CollisionBox box = AnimationData.getCollisionBox(
								game.getEntityAnim(goal),
								goal.action,
								goal.frame);
						// The box sits at the cell's pixel origin plus its offset, e.g. cell (3,2)
						// puts its left edge at 3*TileSize.width+offsetX.
						int boxX = neighbor.x * TileSize.width + box.offsetX;
						int boxY = neighbor.y * TileSize.height + box.offsetY;
						int blocked = game.isBlocked(boxX, boxY,
								box.width,
								box.height, goal);

						if (blocked != 0) {
							continue;
						}
						int cost = current.cost;
						if ((directions[i][0] != 0) && (directions[i][1] != 0)) {
							cost += 32;
						} else {
							cost += 16;
						}
						if (!openList.contains(neighbor)) {
							openList.addElement(neighbor);

							neighbor.parent = current;
							neighbor.cost = cost;
							// The heuristic counts cells, e.g. (5,3) to target (8,7) gives 7,
							// while two steps already cost 32.
							neighbor.heuristic = Math.abs(neighbor.x - targetX) + Math
									.abs(neighbor.y - targetY);
							neighbor.total = neighbor.cost + neighbor.heuristic;
						} else if (cost < neighbor.cost) {
							neighbor.parent = current;
							neighbor.cost = cost;
							neighbor.heuristic = Math.abs(neighbor.x - targetX) + Math
									.abs(neighbor.y - targetY);
							neighbor.total = neighbor.cost + neighbor.heuristic;
						}
					}
				}
				// Backtrack from target to start: path[0] is the target and the start is left out,
				// so a start equal to the target returns an empty array.
				if ((current.x == targetX) && (current.y == targetY)) {

					Vector xs = new Vector();
					Vector ys = new Vector();

					while (true) {
						if (((current.x == startX) && (current.y == startY)) || (current.parent == current)) {
							break;
						}
						xs.addElement(new Integer(current.x));
						ys.addElement(new Integer(current.y));

						current = current.parent;
					}

					path = new int[xs.size()][2];
					for (int n = 0; n < xs.size(); n++) {
						path[n][0] = ((Integer) xs
								.elementAt(n)).intValue();
						path[n][1] = ((Integer) ys
								.elementAt(n)).intValue();
					}

					return path;
				}
			} while (!openList.isEmpty());
		} catch (Exception e) {
			// On an exception, as when the open list empties without reaching the target, the
			// method returns null.
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Linear scan for the smallest total; on ties the earliest wins, and an empty vector gives
	 * null.
	 */
	public Node pickLowest(Vector nodes) {
		int lowest = Integer.MAX_VALUE;
		Node best = null;
		for (int j = 0; j < nodes.size(); j++) {
			int total = ((Node) nodes.elementAt(j)).total;
			if (lowest > total) {
				best = (Node) nodes.elementAt(j);
				lowest = total;
			}
		}
		return best;
	}

	public void minScore(Vector nodes) {
		int i = Integer.MAX_VALUE;

		for (int j = 0; j < nodes.size(); j++) {
			int k = ((Node) nodes.elementAt(j)).total;
			if (i > k) {
				i = k;
			}
		}
	}
}
