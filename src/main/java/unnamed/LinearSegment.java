/*
 * Reads a straight-line track from a stream and returns, for a frame index, a point moved from
 * start toward end in proportion to the frames elapsed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LinearSegment extends Track {
  private Point start;

  private Point end;

  public final Point interpolate(int index) {
    int dx = (this.end.x - this.start.x);
    int dy = (this.end.y - this.start.y);
    // The frame count includes both ends, so the last frame stops short of end: frames 0..9 with
    // dx 10 reach only start.x + 9.
    int total = ((this.endFrame - this.startFrame) + 1);
    int progress = (index - this.startFrame);
    Point point;
    return ( point = new Point(this.start.x + ((dx * progress) / total),
        this.start.y + ((dy * progress) / total)) );
  }

  public final void readFrom(DataInputStream iis, MapScene scene) throws IOException {
    super.readFrom(iis, scene);
    this.start = new Point(iis.readShort(), iis.readShort());
    this.end = new Point(iis.readShort(), iis.readShort());
  }
}
