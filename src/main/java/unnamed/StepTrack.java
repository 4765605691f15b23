package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the camera on one point for the whole track; tracks in a row make it cut from point to
 * point.
 */
public final class StepTrack extends Track {
    private Point point;

    public final Point interpolate(int index) {
        // A new Point on every call, so a caller that moves it leaves the track's point unchanged;
        // index is not used.
        return new Point(point.x, point.y);
    }

    /**
     * The base fields come first, then the point as two shorts.
     */
    public final void readFrom(DataInputStream in, MapScene scene) throws IOException {
        super.readFrom(in, scene);
        point = new Point(in.readShort(), in.readShort());
    }
}
