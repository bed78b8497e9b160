/**
 * The game's unit and node data.
 */
public final class GameConfig {
	public static final int unitCount = 5;

	/** The name of unit id is unitNames[id - 1]. */
	public static final String[] unitNames = { "青釭剑", "铁甲", "兵书", "赤兔马", "丈八蛇矛" };

	/**
	 * Unit id takes rows 2 * (id - 1) and 2 * (id - 1) + 1 (BattleSession.pairTable): kind, group,
	 * cost, style, then attack, rage, frames, stamina. -1 is none.
	 */
	public static final int[][] unitData = { { 0, 0, 100, -1 }, { 12, -1, 30, -1 },
			{ 1, 0, 80, -1 }, { -1, 5, -1, 40 },
			{ 2, 1, 50, -1 }, { -1, -1, -1, -1 },
			{ 3, 1, 120, 2 }, { 5, 3, 20, 10 },
			{ 0, 1, 90, -1 }, { 8, 7, 12, -1 } };

	public static final int nodeCount = 3;

	/** Each row: id, slot count, granted unit id, reward points, id of the node it follows or -1. */
	public static final int[][] nodeDefs = { { 1, 1, 1, 200, -1 }, { 2, 2, 4, 300, 1 },
			{ 3, 3, 5, 500, 2 } };
}
