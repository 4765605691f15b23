/*
 * Mutable integer x and y pair that translate shifts in place.
 */
package unnamed;

/**
 * 二维坐标点。
 *
 * <p>基础几何类，用于表示屏幕或世界坐标系中的位置。
 * 提供平移操作。
 */
public final class Point {
    
    public Point() {
    }
    
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
    
    public final void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }
    
    /**
     * Formats the point as "pt x y", for example "pt 3 -4".
     */
    public final String toString() {
        return "pt " + x + " " + y;
    }
    
    public int x;
    public int y;
}
