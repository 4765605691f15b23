package unnamed;

/**
 * Plain data holder; fields keep Java defaults until assigned.
 */
public final class MagicData {

    public String name;

    public String description;

    public String iconPath;

    public String label;

    public byte minLevel;

    public byte maxLevel;

    public byte rarity;

    public int price;

    public byte category;

    public int stock;
}
