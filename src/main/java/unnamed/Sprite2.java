/*
 * Abstract base for drawable objects, holding position, size, a depth value and visibility;
 * subclasses supply drawing, per-tick update and reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite2 {
  public int depth;

  public int x;

  public int y;

  public int width;

  public int height;

  public boolean visible = true;

  public int getBottom() {
    return this.y + this.height;
  }

  public void setPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  public final void setVisible(boolean visible) {
    this.visible = visible;
  }

  public abstract void draw(Graphics g, int xOffset, int yOffset);

  public abstract void update();

  public abstract void reset();

  /**
   * Edges are inclusive, so rectangles that only touch along a side still count as intersecting.
   */
  public boolean intersects(int x, int y, int width, int height) {
    return this.x + this.width >= x && this.x <= x + width
          && this.y + this.height >= y && this.y <= y + height;
  }
}
