package unnamed;

/**
 * Experience a beast needs at each level to reach the next: required[level - 1]. Its length is the
 * highest level.
 */
public final class ExpTable {
	/**
	 * Each gap is 10 more than the last: 15, 25, 35 between the first four.
	 */
	public static final int[] required = {
		15, 30, 55, 90, 135, 190, 255, 330, 415, 510,
		615, 730, 855, 990, 1135, 1290, 1455, 1630, 1815, 2010,
		2215, 2430, 2655, 2890, 3135, 3390, 3655, 3930, 4215, 4510};
}
