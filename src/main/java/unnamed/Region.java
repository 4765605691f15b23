/*
 * Keeps only a region's name and returns it from toString; every other constructor argument is
 * discarded.
 */
package unnamed;

public final class Region {
	private String name;

	public Region(int unused1, String name, String unused2, int[] unused3, int[] unused4, int[] unused5, int[] unused6, int unused7, String unused8) {
		this.name = name;
	}

	public final String toString() {
		return name;
	}
}
