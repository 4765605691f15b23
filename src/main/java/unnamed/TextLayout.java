/*
 * Wraps text into lines that fit a pixel width and keeps the font, line count and scroll position
 * for the caller. One instance is shared through getInstance, and each call to layout resets the
 * page and scroll state.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * 文本布局引擎。
 *
 * <p>实现文本排版逻辑，包括自动换行和滚动位置记录。
 */
public final class TextLayout {
    
    private int maxWidth;
    
    private int maxHeight;
    
    /**
     * Number of lines that fit in the height; 50 pixels with a 16-pixel font gives 3.
     */
    int maxLines;
    
    int lineCount;
    
    int scrollPos;
    
    int lineIndex;
    
    int lastScrollPos;
    
    Font font;
    
    String[] lines;
    
    int pageIndex;
    
    boolean wrapped;
    
    int dirty;
    
    /**
     * lastScrollPos follows scrollPos after every scroll.
     */
    public final void scroll(int delta) {
    	scrollPos += delta;
        lastScrollPos = scrollPos;
    }
    
    public final void layout(String text, Font font, int width,
            int height, int align) {
        this.font = font;
        pageIndex = 0;
        wrapped = false;
        scrollPos = 0;
        lastScrollPos = 0;
        lineIndex = 0;
        // Height is raised to at least one line and width to at least one wide character, so each
        // line can hold one character up to that width.
        if (height < font.getHeight()) {
            maxHeight = font.getHeight();
        } else {
            maxHeight = height;
        }
        if (width < font.charWidth('哈')) {
            maxWidth = font.charWidth('哈');
        } else {
            maxWidth = width;
        }
        maxLines = maxHeight / this.font.getHeight();
        if (text == null) {
            lines = null;
        } else {
            int pos = 0;
            int lineW = 0;
            Vector lineBuf = new Vector();
            while (text.length() > pos) {
                switch (text.charAt(pos)) {
                case '\t':
                    // The tab becomes seven spaces and pos stays where it is, so the spaces are
                    // then measured as ordinary characters.
                    StringBuffer sb = new StringBuffer(text);
                    sb.deleteCharAt(pos);
                    sb.insert(pos, "       ");
                    text = sb.toString();
                    break;
                case '\n':
                    // The newline ends the line and is dropped.
                    lineBuf.addElement(text.substring(0, pos));
                    text = text.substring(pos + 1);
                    lineW = 0;
                    pos = 0;
                    break;
                default:
                    // A character that would overflow starts the next line and is not consumed
                    // here.
                    if (lineW + font.charWidth(text.charAt(pos)) > maxWidth) {
                        lineBuf.addElement(text.substring(0, pos));
                        text = text.substring(pos);
                        lineW = 0;
                        pos = 0;
                    } else {
                        lineW += font.charWidth(text.charAt(pos));
                        pos++;
                    }
                }
            }
            // The remaining text, possibly empty, becomes the last line.
            lineBuf.addElement(text);
            lines = new String[lineBuf.size()];
            lineBuf.copyInto(lines);
        }
        // With null text, lineCount keeps its previous value.
        if (lines != null) {
            lineCount = lines.length;
        }
        dirty = 0;
    }
    
    private static TextLayout instance;
    
    /**
     * The constructor records itself, so getInstance builds one instance on the first call and
     * returns that instance afterwards.
     */
    private TextLayout() {
        instance = this;
    }
    
    public static TextLayout getInstance() {
        if (instance == null) {
            return new TextLayout();
        }
        return instance;
    }
}
