/*
 * Draws one map tile from an image, or a black tile-sized square when no image is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 位图精灵
 */
public final class ImageSprite {
    protected Image image;

    public int index = -1;

    private byte alpha;

    public ImageSprite() {
    }

    public ImageSprite(Image image, int index) {
        this.image = image;
        this.index = index;
    }

    public final void draw(Graphics g, int x, int y) {
        if (image != null) {
            // Only the top-left tileSize square of the image is drawn, with the stored alpha,
            // which stays 0 until setAlpha is called.
            Draw.drawRegion(g, image, x, y, 0, 0, GameMap.tileSize, GameMap.tileSize, alpha);
        } else {
            g.setColor(0x0);
            g.fillRect(x, y, GameMap.tileSize, GameMap.tileSize);
        }
    }

    public final void setAlpha(byte alpha) {
        this.alpha = alpha;
    }
}
