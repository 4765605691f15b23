package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Where an NPC stands. Record: byte x, byte y (tiles), byte direction, then, when it has a
 * sheet, the sheet's resource name (UTF, without "/"). One without a sheet is not seen: it only
 * owns events such as a door's.
 */
public final class Npc {
    public int x;
    public int y;
    public int direction;
    public String sheet;

    public final void readFrom(DataInputStream in, boolean hasSheet) throws IOException {
        // Signed bytes: tiles up to 127. direction is 0 up, 1 down, 2 left, 3 right, as Hero takes
        // it.
        x = in.readByte();
        y = in.readByte();
        direction = in.readByte();
        // Without a sheet, the record ends after direction and sheet stays null.
        if (hasSheet) {
            sheet = in.readUTF();
        }
    }
}
