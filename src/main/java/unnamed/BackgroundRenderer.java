package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a region of a background image with a transform (a Sprite.TRANS_* value).
 */
public final class BackgroundRenderer {
    /**
     * (x, y) and anchor place the result.
     */
    public final void draw(Graphics g, Image img, boolean transformed, int transform, int sx, int sy, int w, int h,
            int x, int y, int anchor) {
        // The transform is always passed on to drawRegion; Sprite.TRANS_NONE draws the region as
        // it is.
        g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
    }
}
