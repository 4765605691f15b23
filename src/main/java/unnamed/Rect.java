package unnamed;

/**
 * 矩形, with a per-rectangle velocity (dx, dy) for the falling-tiles transition.
 */
public final class Rect {
    /**
     * A rectangle with zero or negative width or height contains no point, since both bounds
     * checks cannot hold.
     */
    public int x;
    public int y;
    public int width;
    public int height;
    public int dx;
    public int dy;

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /**
     * The left and top edges are inside, the right and bottom ones outside.
     */
    public final boolean contains(int px, int py) {
        return px >= x && py >= y && px < x + width && py < y + height;
    }
}
