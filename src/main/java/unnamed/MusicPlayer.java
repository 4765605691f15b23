package unnamed;

/**
 * A named integer variable of the scripts; the global ones live in GameData.variables and are saved.
 */
public final class MusicPlayer implements Variable {
    public String name;
    /**
     * Not bounded: scripts may store any int.
     */
    private int value;

    public MusicPlayer(String name, int value) {
        this.name = name;
        this.value = value;
    }

    /** The value as text, for "[name]" in dialogue. */
    public final String asText() {
        // The decimal form, with a minus sign when negative.
        return "" + value;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
