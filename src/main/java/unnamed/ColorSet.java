/*
 * Holds one colour as separate red, green, blue and alpha components plus an index, with a
 * bracketed text form and a copy method.
 */
package unnamed;

/**
 * 颜色设置
 */
public final class ColorSet {
	public int index;
	public int red;
	public int green;
	public int blue;
	public int alpha;

	public static final int[] PALETTE = { 0xFFFFFF00, 0xFFFF0000, 0xFF0000FF,
			0xFF00FF00, 0xFFFFFFFF };

	public final String toString() {
		return "[" + this.red + "," + this.green + "," + this.blue + "," + this.alpha + "]";
	}

	/**
	 * All five int fields go into a new instance, so later changes to either object do not affect
	 * the other.
	 */
	public final ColorSet copy() {
		ColorSet other = new ColorSet();
		other.red = red;
		other.green = green;
		other.blue = blue;
		other.alpha = alpha;
		other.index = index;
		return other;
	}
}
