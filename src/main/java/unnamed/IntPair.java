/*
 * Holds a value and a level, both public and set by the constructor.
 */
package unnamed;

/**
 * 整型对
 */
public final class IntPair {
	public IntPair(int value, int skill, int level, String attr) {
		this.value = value;
		this.level = level;
	}

	public int value;
	/** 等级 */
	public int level;
}
