package unnamed;

/**
 * An entry of the first item table (GameData.items): bags, stones and medicines. Beast.useItem
 * applies the four effect values.
 */
public final class Item extends ItemBase {
	/** HP added. */
	public int hpRestore;
	/** Uses added to each skill, up to its cap. */
	public int mpRestore;
	/** Nonzero: HP to full. */
	public int reviveHp;
	/** Nonzero: every skill's uses to full. */
	public int reviveMp;

	/**
	 * The last four arguments are, in order: HP added, skill uses added, full-HP flag, full-uses
	 * flag.
	 */
	public Item(int id, String name, String description, int iconIndex, int price, int hpRestore,
			int mpRestore, int reviveHp, int reviveMp) {
		super(id, name, description, iconIndex);
		this.price = price;
		this.hpRestore = hpRestore;
		this.mpRestore = mpRestore;
		this.reviveHp = reviveHp;
		this.reviveMp = reviveMp;
	}
}
