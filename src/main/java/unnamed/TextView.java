/*
 * A boxed text popup centred on screen whose text may carry colour-marker characters. setText
 * expands variables, removes the marker characters, and wraps the rest into lines, then builds the
 * colour arrays from the string prefixed with 'D'. draw sizes a panel to the widest line and draws
 * the lines one character at a time. It switches colour whenever the running character count
 * reaches a recorded offset. delay holds a display time in which -1 stands for the largest int.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextView {
    /** 显示总时间 */
    public int delay = 2000;

    /** 文字颜色 */
    private int[] colors;
    private int[] colorOffsets;

    public boolean visible = true;

    private String[] lines;

    public void draw(Graphics g) {
        int lineWidth = 0;

        // A single line is centred: a screen 240 pixels wide and a 100-pixel line give x =
        // (240-100)/2 = 70. Several lines instead start at one eighth of the screen width.
        if (lines.length == 1) {
            lineWidth = GameData.screenWidth - GameData.smallFont.stringWidth(lines[0]);
            lineWidth >>= 1;
        } else {
            lineWidth = GameData.screenWidth >> 3;
        }

        int offsetW = lineWidth;

        int offset = GameData.screenHeight - lines.length * GameData.smallFontHeight;
        offset >>= 1;

        int i = 0;

        int width = 0;
        for (int n = 0; n < lines.length; n++) {
            width = Math.max(width, GameData.smallFont.stringWidth(lines[n]));
        }

        // The panel width follows the widest line.
        Draw.drawPanel(g, lineWidth - 5, offset - 5, width + 10, lines.length * GameData.smallFont.getHeight() + 10, 0x7AC8FF, 0x1184B6);

        // Drawing starts in the first colour, so colors must hold at least one entry or this line
        // throws.
        g.setColor(colors[0]);

        for (int idx = 0; idx < lines.length; idx++) {
            for (int n = 0; n < lines[idx].length(); n++) {

                // i counts the characters drawn across all lines, and when it equals a recorded
                // offset that colour stays in effect from then on.
                for (int k = 0; k < colorOffsets.length; k++) {
                    if (i == colorOffsets[k]) {
                        g.setColor(colors[k]);
                        break;
                    }
                }

                char ch = lines[idx].charAt(n);
                g.drawChar(ch, lineWidth, offset, 20);
                // x advances by each character's width in the graphics' current font, which may
                // differ from smallFont.
                lineWidth += g.getFont().charWidth(ch);
                i++;
            }

            offset += GameData.smallFontHeight;

            lineWidth = offsetW;
        }
    }

    public final void setDelay(int delay) {
        // -1 maps to the largest int; every other value, including other negatives, is stored as
        // given.
        if (delay == -1) {
            this.delay = Integer.MAX_VALUE;
        } else {
            this.delay = delay;
        }
    }

    /**
     * 设置文本
     * 
     * @param wrapWidth 文本宽度
     */
    protected final void setText(String text, int wrapWidth) {
        String str = Dialog.expandVariables(null, text);

        int colorIndex; {
            colorIndex = 0;
            // This first pass counts marker characters so the colour arrays can be sized exactly.
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                int index = Charset.colorIndex(ch);
                if (index != -1) {
                    colorIndex++;
                }
            }

            colors = new int[colorIndex];
            colorOffsets = new int[colorIndex];

            int k = 0;
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);

                int index = Charset.colorIndex(ch);
                if (index != -1) {
                    colors[k] = Charset.colors[index];
                    // Subtracting k gives the position in the text without markers: for a, b,
                    // marker, c, the marker at i=2 with k=0 makes its colour start at character 2,
                    // which is c.
                    colorOffsets[k] = i - k;
                    k++;
                } else {
                    buffer.append(ch);
                }
            }
            // Lines are wrapped from the text without markers to fit wrapWidth pixels.
            lines = GameUtil.wrapText(GameData.smallFont, buffer.toString(), wrapWidth);
        }

        // 增加 D 字符
        boolean ins = true;
        // An empty expanded text makes charAt(0) throw here.
        for (int i = 0; i < Charset.markers.length; i++) {
            if (str.charAt(0) == Charset.markers[i]) {
                ins = false;
                break;
            }
        }
        if (ins) {
            str = 'D' + str;
        }

        if (Config.debug) System.out.println(str);

        {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {
                boolean add = true;
                for (int k = 0; k < Charset.markers.length; k++) {
                    if (str.charAt(i) == Charset.markers[k]) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    buffer.append(str.charAt(i));
                }
            }

        }

        // This pass builds colors and colorOffsets again from the possibly 'D'-prefixed string and
        // replaces the first pass's arrays; draw uses these arrays.
        colorIndex = 0; {
            for (int i = 0; i < str.length(); i++) {
                char ch = str.charAt(i);
                int index = Charset.colorIndex(ch);
                if (index != -1) {
                    colorIndex++;
                }
            }
        }

        colors = new int[colorIndex];
        colorOffsets = new int[colorIndex];

        int k = 0;
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            int index = Charset.colorIndex(ch);
            if (index != -1) {
                colors[k] = Charset.colors[index];
                colorOffsets[k] = i - k;
                k++;
            } else {
                buffer.append(ch);
            }
        }
    }
}
