/*
 * Holds a rectangle as an origin point plus a width and a height.
 */
package unnamed;

/**
 * 界面元素布局容器。
 *
 * <p>包含位置与尺寸数据。
 */
public final class Placement {
    
    public Point origin = new Point();
    
    public int width;
    
    public int height;
}
