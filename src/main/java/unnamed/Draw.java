package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘图工具: image regions, text, panels.
 */
public final class Draw {
    /** Top left corner of the text box backdrop: the bottom two text lines of the screen. */
    public static int offsetX = 0;
    /**
     * Computed once when the class loads, so GameData.screenHeight and smallFontHeight must be set
     * before Draw is first used.
     */
    public static int offsetY = GameData.screenHeight - (GameData.smallFontHeight << 1) - 10;

    public static void drawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h) {
        g.drawRegion(img, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * alpha 0 draws the region opaque; any other value is its opacity (0xFF full).
     */
    public static void drawRegion(Graphics g, Image img, int dx, int dy, int sx, int sy, int w, int h, byte alpha) {
        if (alpha == 0) {
            drawRegion(g, img, dx, dy, sx, sy, w, h);
            return;
        }
        // Each pixel's own alpha is scaled, so transparent pixels stay transparent. alpha is a
        // signed byte, and & 0xFF reads (byte) 0x80 as 128. That value turns alpha 0xFF into 0x80.
        int[] rgb = new int[w * h];
        img.getRGB(rgb, 0, w, sx, sy, w, h);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = ((rgb[i] >>> 24) * (alpha & 0xFF) / 255) << 24 | (rgb[i] & 0xFFFFFF);
        }
        g.drawRGB(rgb, 0, w, dx, dy, w, h, true);
    }

    public static void drawText(Graphics g, String s, int x, int y, int anchor) {
        g.drawString(s, x, y, anchor);
    }

    /**
     * The text box backdrop: a panel from (x, y) to the bottom of the screen.
     */
    public static void drawBackground(Graphics g, int x, int y) {
        // The width leaves a margin of x on both sides.
        drawPanel(g, x, y, GameData.screenWidth - (x << 1), GameData.screenHeight - y, 0x7AC8FF, 0x1184B6);
    }

    /**
     * A rounded box filled with fill and edged with border.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, int border, int fill) {
        g.setColor(fill);
        g.fillRoundRect(x, y, w, h, 8, 8);
        g.setColor(border);
        // w - 1 and h - 1 keep the outline inside the filled area.
        g.drawRoundRect(x, y, w - 1, h - 1, 8, 8);
    }

    /**
     * Text in color with a one-pixel outline.
     */
    public static void drawLabel(Graphics g, String s, int x, int y, int anchor, int outline, int color) {
        // Four copies offset by one pixel go under the text to form the outline.
        g.setColor(outline);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }
}
