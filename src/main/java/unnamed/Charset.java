package unnamed;

/**
 * Inline colour markers in text: Y yellow, R red, B blue, G green, D the default white.
 */
public final class Charset {
    /**
     * The order matters: a marker's index picks the colour at the same index in colors.
     */
    public static final char[] markers = { 'Y', 'R', 'B', 'G', 'D' };

    /** ARGB colour of each marker. */
    public static final int[] colors = ColorSet.PALETTE;

    /**
     * The marker's index, or -1 for any other character.
     */
    public static int colorIndex(char c) {
        for (int i = 0; i < markers.length; i++) {
            if (markers[i] == c) return i;
        }
        return -1;
    }
}
