package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 帧: pieces drawn relative to an anchor point, and layout rectangles.
 * <p>
 * Format: short piece count; per piece byte image (-1 = solid box), int ARGB colour, shorts
 * sx, sy, w, h of the image region and dx, dy of its place; short rect count; per rect byte
 * type and shorts x, y, w, h.
 */
public final class Frame {
    private Image[] images;
    /** Per piece: image, sx, sy, w, h, dx, dy. */
    private short[][] pieces;
    private int[] colors;
    private ColorSet[] rects;

    Frame(DataInputStream in, Image[] images) throws IOException {
        this.images = images;
        // Each piece takes seven shorts, read as image, then sx, sy, w, h, dx, dy.
        pieces = new short[in.readShort()][7];
        colors = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++) {
            // The byte is sign-extended into the short, so a stored -1 stays negative, which draw
            // takes for a solid box.
            pieces[i][0] = in.readByte();
            colors[i] = in.readInt();
            for (int k = 1; k < 7; k++) {
                pieces[i][k] = in.readShort();
            }
        }
        // ColorSet fields carry a rect: index the type, red x, green y, blue w, alpha h. That is
        // why layout moves red and green.
        rects = new ColorSet[in.readShort()];
        for (int i = 0; i < rects.length; i++) {
            ColorSet r = new ColorSet();
            r.index = in.readByte();
            r.red = in.readShort();
            r.green = in.readShort();
            r.blue = in.readShort();
            r.alpha = in.readShort();
            rects[i] = r;
        }
    }

    /**
     * Draws every piece at (x, y) plus its offset. The clip and colour are left as they were.
     */
    public final void draw(Graphics g, int x, int y) {
        int color = g.getColor();
        for (int i = 0; i < pieces.length; i++) {
            short[] p = pieces[i];
            // A negative image byte means a box filled with the piece's colour; sx and sy go
            // unused.
            if (p[0] < 0) {
                g.setColor(colors[i]);
                g.fillRect(x + p[5], y + p[6], p[3], p[4]);
            } else {
                // The image byte must index the images array given to the constructor.
                Draw.drawRegion(g, images[p[0]], x + p[5], y + p[6], p[1], p[2], p[3], p[4]);
            }
        }
        g.setColor(color);
    }

    /**
     * The box around all pieces, relative to the anchor.
     */
    public final Rect getBounds() {
        // With no pieces the box is (0, 0, 0, 0). Pieces at dx -8 with w 16 and at dx 0 with w 12
        // give l -8, r 12, width 20.
        int l = 0, t = 0, r = 0, b = 0;
        for (int i = 0; i < pieces.length; i++) {
            short[] p = pieces[i];
            if (i == 0 || p[5] < l) l = p[5];
            if (i == 0 || p[6] < t) t = p[6];
            if (i == 0 || p[5] + p[3] > r) r = p[5] + p[3];
            if (i == 0 || p[6] + p[4] > b) b = p[6] + p[4];
        }
        return new Rect(l, t, r - l, b - t);
    }

    public final ColorSet rect(int i) {
        return rects[i];
    }

    public final ColorSet[] rects() {
        return rects;
    }

    /**
     * Rects a to b, both included.
     */
    public final ColorSet[] slice(int a, int b) {
        // Needs 0 <= a <= b < rect count; slice(2, 4) copies three rects. The copies are the same
        // ColorSet objects the frame holds, so move them with layout rather than in place.
        ColorSet[] out = new ColorSet[b - a + 1];
        System.arraycopy(rects, a, out, 0, out.length);
        return out;
    }

    /**
     * A copy of r moved by (cx, cy); r itself is left as loaded.
     */
    public static ColorSet layout(ColorSet r, int cx, int cy) {
        ColorSet out = r.copy();
        out.red += cx;
        out.green += cy;
        return out;
    }

    /**
     * Every rect is moved by the same (cx, cy); none of rs is changed.
     */
    public static ColorSet[] layout(ColorSet[] rs, int cx, int cy) {
        ColorSet[] out = new ColorSet[rs.length];
        for (int i = 0; i < rs.length; i++) {
            out[i] = layout(rs[i], cx, cy);
        }
        return out;
    }
}
