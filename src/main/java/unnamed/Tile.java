package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A tile a quest stage puts on a map. Record: byte x, byte y (tiles), byte kind.
 */
public final class Tile {
    public int x;
    public int y;
    public int kind;

    public final void readFrom(DataInputStream in) throws IOException {
        x = in.readByte();
        y = in.readByte();
        kind = in.readByte();
    }
}
