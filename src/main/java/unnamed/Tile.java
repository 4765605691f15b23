package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile of a quest stage's record: byte x, byte y (tiles), byte kind, read past unused.
 */
public final class Tile {
    public final void readFrom(DataInputStream in) throws IOException {
        // The three bytes must still be read so the next record starts in the right place.
        in.readByte();
        in.readByte();
        in.readByte();
    }
}
