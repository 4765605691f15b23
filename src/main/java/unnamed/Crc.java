/*
 * Computes the CRC-32 of a byte range, filling a 256-entry lookup table with the reflected
 * polynomial the first time it is called and reusing it afterwards.
 */
package unnamed;

/**
 * CRC-32 as PNG chunks use it.
 */
public final class Crc {
    private static int[] table;

    public static int compute(byte[] buf, int off, int len) {
        if (table == null) {
            table = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                table[n] = c;
            }
        }
        // Starts from all ones and inverts at the end, so an empty range (len 0) returns 0.
        int c = 0xFFFFFFFF;
        for (int i = off; i < off + len; i++) {
            c = table[(c ^ buf[i]) & 0xFF] ^ (c >>> 8);
        }
        return ~c;
    }
}
