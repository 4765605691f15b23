package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	/** 位置 x */
	public int posX;
	/** 位置 y */
	public int posY;
	
	/**名字**/
	public String name;

	/**
	 * Sets the position only. name stays null.
	 */
	public Sprite(int x, int y) {
		posX = x;
		posY = y;
	}

	/**
	 * Draw the sprite.
	 */
	public abstract void draw(Graphics g, int w, int h);

	/**
	 * Update the sprite.
	 */
	public abstract void update();
}
