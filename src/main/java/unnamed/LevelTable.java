package unnamed;

/**
 * Experience won for beating an enemy of each level: levels[level - 1], as long as ExpTable.
 */
public final class LevelTable {
	/**
	 * Rises by 8 per level: level 1 gives 18, level 30 gives 250.
	 */
	public static final int[] levels = {
		18, 26, 34, 42, 50, 58, 66, 74, 82, 90,
		98, 106, 114, 122, 130, 138, 146, 154, 162, 170,
		178, 186, 194, 202, 210, 218, 226, 234, 242, 250};
}
