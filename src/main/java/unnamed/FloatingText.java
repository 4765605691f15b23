/*
 * A short-lived text popup: each draw paints it in one of two TextRenderer styles, shifted right
 * by the given offset, then moves it up 2 pixels and takes one from life, which starts at 30.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FloatingText {
	private int x;
    private int y;
    public int life;
    private boolean outlined;
    private String text;

	public FloatingText(int x, int y, boolean outlined, String text) {
		life = 30;
		this.x = x;
		this.y = y;
		this.outlined = outlined;
		this.text = text;
	}

	public final void draw(Graphics g, int i) {
		if (outlined) {
			TextRenderer.drawHurtNum3(g,
					text,
					x + i,
					y,
					1, 2);
		} else {
			TextRenderer.drawFont01(g,
					text,
					x + i,
					y,
					1, 2);
		}
		y -= 2;
		life--;
	}
}
