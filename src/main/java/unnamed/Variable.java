package unnamed;

/**
 * A value a script can read and set: a script variable (MusicPlayer) or an item's count (ItemBase).
 */
public interface Variable {
    int getValue();

    void setValue(int value);
}
