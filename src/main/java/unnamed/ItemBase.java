package unnamed;

/**
 * An entry of the item tables: its name and text, its shop price and icon cell, and how many the
 * player holds.
 */
public abstract class ItemBase implements Variable {
	public String name;
	public String description;
	public int count;
	public int price;
	/** Cell of /m_icon.png. */
	public int iconIndex;
	public int value;

	public ItemBase(int id, String name, String description, int iconIndex) {
		this.name = name;
		this.description = description;
		this.iconIndex = iconIndex;
	}

	public final void consume(int n) {
		// Nothing keeps count at or above zero: consume(3) on 2 leaves -1.
		count -= n;
	}

	public final void addCount(int n) {
		// No cap: the count may grow past any shop or display limit.
		count += n;
	}

	public final void setCount(int n) {
		count = n;
	}

	/** As a script variable an item is its count. */
	public final int getValue() {
		return count;
	}

	public final void setValue(int n) {
		count = n;
	}
}
