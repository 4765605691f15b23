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

    /** Name of the skill's animation. */
    public String code;

    public String element;

    /** Uses of the skill after a rest. */
    public byte mpCost;

    /** Damage in percent of the attack. */
    public int value;

    /** Status effect kind given by target types 2 and 3. */
    public int power;

    /** 0 hit, 1 hit showing only the target, 2 effect on the user, 3 hit and effect on the target. */
    public byte targetType;

    public byte levelBonus;

    /** Turns the effect lasts. */
    public byte duration;

    /** Overlay image /alpha_<n>.png shown on hits, -1 for none. */
    public byte overlayAlpha;
}
