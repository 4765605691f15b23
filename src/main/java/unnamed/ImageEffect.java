package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片特效
 */
public final class ImageEffect extends Sprite2 {
	public String effectName;

	public byte alpha;

	public Image image;


	public final void reset() {
	}

	public final void update() {
		// update releases the image; draw then draws nothing until an image is set again.
		image = null;
	}

	public final void draw(Graphics g, int w, int h) {
		if (!visible || image == null) return;
		Draw.drawRegion(g, image, x - w, y - h, 0, 0, image.getWidth(), image.getHeight(), alpha);
	}
}
