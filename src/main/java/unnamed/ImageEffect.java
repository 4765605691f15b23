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
		// update releases the image. draw would then throw unless an image is set again or visible
		// is false.
		image = null;
	}

	public final void draw(Graphics g, int w, int h) {
		if (!visible) return;
		Draw.drawRegion(g, image, x - w, y - h, 0, 0, image.getWidth(), image.getHeight(), alpha);
	}
}
