package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A cutscene camera track: from startFrame to endFrame it gives the point the view is centred
 * on, the frame rate (fromRate at the start, toRate at the end) and the view's size in percent of
 * the screen.
 */
public abstract class Track {
    public int startFrame;
    public int endFrame;
    public int fromRate;
    public int toRate;
    public int widthPct;
    public int heightPct;

    public abstract Point interpolate(int index);

    /**
     * The base record: startFrame, endFrame, fromRate and toRate as shorts, then widthPct and heightPct
     * as bytes. Subclasses read their own fields after it.
     */
    public void readFrom(DataInputStream in, MapScene scene) throws IOException {
        // readShort is signed, so frames and rates lie in -32768..32767.
        startFrame = in.readShort();
        endFrame = in.readShort();
        fromRate = in.readShort();
        toRate = in.readShort();
        // readByte is signed, so the percentages lie in -128..127.
        widthPct = in.readByte();
        heightPct = in.readByte();
    }
}
