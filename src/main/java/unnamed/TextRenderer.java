/*
 * Draws strings with bitmap fonts, where each public method pairs one sprite sheet with a char
 * table and loads both on its first call. Each method then passes the sheet and table to
 * drawGlyphs along with a cell size. Number sheets get their cell width by dividing the image
 * width by the table length, so their glyphs sit in a single row. The two text sheets use fixed
 * 14-pixel square cells addressed by column and row. drawGlyphs finds each character's table
 * index, clips to one destination cell and draws the whole sheet shifted so that only that glyph
 * shows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextRenderer {
  /**
   * A char's position in a table is its cell index in the matching sheet, counted left to right,
   * then top to bottom.
   */
  private static char[] font01Chars;

  private static char[] font02Chars;

  private static Image font01Image;

  private static Image font02Image;

  /**
   * Cell width and height in pixels for both text sheets; drawGlyphs derives each sheet's column
   * count from it.
   */
  private static int fontSize = 14;

  private static char[] numberChars;

  private static Image numberImage;

  private static char[] hurtNum2Chars;

  private static Image hurtNum2Image;

  private static char[] hurtNum3Chars;

  private static Image hurtNum3Image;

  private static char[] magicNumChars;

  private static Image magicNumImage;

  private static char[] moneyChars;

  private static Image moneyImage;

  public static void drawHurtNum2(Graphics g, String text,
      int x,
      int y, int alignment, int zoomFlag) {
    // A null image means not yet loaded; the table and image are set once here and reused by every
    // later call.
    if (hurtNum2Image == null) {
      hurtNum2Chars = (new char[] {
    		  '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '闪', '避'
      });
      hurtNum2Image = GameUtil.loadImage("/hurtNum2.png");
    }

    // The single-row sheet divided by its 13 table entries gives the cell width: a 130-pixel sheet
    // gives 10-pixel cells, and any remainder pixels are dropped.
    int ecz = ((hurtNum2Image.getWidth()) / hurtNum2Chars.length);
    int ech = (hurtNum2Image.getHeight());

    // Whatever alignment and zoomFlag the caller passes, the digits are centered horizontally and
    // vertically on (x, y).
    drawGlyphs(g, hurtNum2Image, hurtNum2Chars, ecz, ech, text, x, y,
        1, 2);
  }

  public static void drawHurtNum3(Graphics g, String text,
      int x,
      int y, int alignment, int zoomFlag) {
    if (hurtNum3Image == null) {
      hurtNum3Chars = (new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', '-' });
      hurtNum3Image = GameUtil.loadImage("/hurtNum3.png");
    }

    int ecz = ((hurtNum3Image.getWidth()) / hurtNum3Chars.length);
    int ech = (hurtNum3Image.getHeight());

    // Same fixed centering as drawHurtNum2.
    drawGlyphs(g, hurtNum3Image, hurtNum3Chars, ecz, ech, text, x, y,
        1, 2);
  }

  public static void drawMagicNum(Graphics g, String text,
      int x, int y, int alignment, int zoomFlag) {
    if (magicNumImage == null) {
      magicNumChars = (new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', '%', '/', '*', 'a', 'b' });
      magicNumImage = GameUtil.loadImage("/magicNum.png");
    }

    int ecz = ((magicNumImage.getWidth()) / magicNumChars.length);
    int ech = (magicNumImage.getHeight());

    // Unlike the damage numbers, the caller's alignment and zoomFlag are passed through unchanged.
    drawGlyphs(g, magicNumImage, magicNumChars, ecz, ech, text, x, y,
        alignment, zoomFlag);
  }

  public static void drawMoney(Graphics g, String text, int x, int y,
      int alignment, int zoomFlag) {
    if (moneyImage == null) {
      moneyChars = (new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', ':' });
      moneyImage = GameUtil.loadImage("/money.png");
    }

    int ecz = ((moneyImage.getWidth()) / moneyChars.length);
    int ech = (moneyImage.getHeight());

    // Always centered horizontally, with the top edge at y.
    drawGlyphs(g, moneyImage, moneyChars, ecz, ech, text, x, y, 1, 16);
  }

  public static void drawNumber01(Graphics g, String text,
      int x,
      int y, int alignment, int zoomFlag) {
    if (numberImage == null) {
      numberChars = (new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8',
          '9', '/', '.', ':', '%' });
      numberImage = GameUtil.loadImage("/number_01.png");
    }

    int ecz = ((numberImage.getWidth()) / numberChars.length);
    int ech = (numberImage.getHeight());

    drawGlyphs(g, numberImage, numberChars, ecz, ech, text, x, y, alignment,
        zoomFlag);
  }

  public static void drawFont01(Graphics g, String text, int x,
      int y, int alignment, int zoomFlag) {
    if (font01Image == null) {
      // Some characters appear more than once here; because the lookup stops at the first match,
      // later copies of a character are never drawn.
      font01Chars = (new char[] {
          '\u7b49', '\u7ea7', '\u751f', '\u547d', '\u5c5e', '\u6027', '\u7ecf', '\u9a8c', '\u653b',
          '\u51fb', '\u9632', '\u5fa1', '\u672f', '\u654f', '\u6377', '\u7ee7', '\u7eed', '\u6e38', '\u620f',
          '\u67e5', '\u770b', '\u5b88', '\u62a4', '\u517d', '\u5305', '\u88f9', '\u5f02', '\u56fe', '\u9274',
          '\u4fdd', '\u5b58', '\u548c', '\u8bfb', '\u53d6', '\u8bb0', '\u5f55', '\u97f3', '\u4e50', '\u5e2e',
          '\u52a9', '\u56de', '\u4e3b', '\u9009', '\u5355', '\u7329', '\u7315', '\u7334', '\u767d', '\u733f',
          '\u602a', '\u86c7', '\u8179', '\u9e82', '\u9e7f', '\u8700', '\u9c7c', '\u5774', '\u91ce', '\u732a',
          '\u733e', '\u8922', '\u957f', '\u53f3', '\u5200', '\u9c7c', '\u7f8a', '\u60a3', '\u8bdb', '\u86ca',
          '\u96d5', '\u5155', '\u671b', '\u6708', '\u7280', '\u7075', '\u79ba', '\u9e2e', '\u77bf', '\u5982',
          '\u9e3e', '\u96cf', '\u51e4', '\u51f0', '\u6731', '\u96c0', '\u9c7c', '\u4e13', '\u96cf', '\u72d0',
          '\u516d', '\u4e5d', '\u864e', '\u86df', '\u9cc4', '\u9f9f', '\u7384', '\u9752', '\u725b', '\u8d64',
          '\u8815', '\u9e4a', '\u795e', '\u704c', '\u655d', '\u4ed8', '\u9e1f', '\u7c7b', '\u732b', '\u9999',
          '\u9ae6', '\u8c82', '\u9f20', '\u96ea', '\u87ad', '\u864e', '\u86ee', '\u8c61', '\u884c', '\u86ca',
          '\u7a7f', '\u5c71', '\u7532', '\u8273', '\u6bdb', '\u866b', '\u9ec4', '\u8327', '\u5e61', '\u8776',
          '\u767d', '\u8815', '\u95ed', '\u51cc', '\u8702', '\u87ad', '\u9f99', '\u89d2', '\u5e94', '\u767e',
          '\u8db3', '\u98de', '\u68a6', '\u8c98', '\u591c', '\u6570', '\u91cf', '\u603b', '\u4ef7', '\u5355',
          '\u786e', '\u5b9a', '\u53d6', '\u6d88', '\u83dc', '\u4efb', '\u52a1', '\u5f00', '\u542f', '\u5173',
          '\u9589', '\u66b4', '\u7387', '\u8349', '\u836f', '\u7cbe', '\u70bc', '\u738b', '\u6a58', '\u679c',
          '\u6885', '\u6731', '\u6355', '\u517d', '\u888b', '\u9ad8', '\u7ea7', '\u8fdb', '\u5316', '\u77f3',
          '\u7075', '\u829d', '\u6021', '\u6c14', '\u4e39', '\u7b51', '\u57fa', '\u704c', '\u7fbd', '\u6bdb',
          '\u5e3d', '\u5b9a', '\u6d77', '\u795e', '\u9488', '\u80cc', '\u8d1d', '\u5e01', '\u4f7f', '\u7528',
          '\u53d8', '\u5356', '\u4e22', '\u5f03', '\u6280', '\u80fd', '\u6863', '\u4e00', '\u4e8c', '\u5c3e',
          '\u65e0', '\u662f', '\u5426', '\u9000', '\u51fa', '\uff1f', '\u6742', '\u8d27', '\u5e97', '\u5bc4',
          '\u9886', '\u8fd4', '\u7cfb', '\u7edf', '\u8eb2', '\u95ea', '\u9996', '\u53d1', '\u53c2', '\u6218',
          '\u53c9', '\u8d2d', '\u4e70', '\u91d1', '\u94b1', '\u6781', '\u54c1', '\u5b9d', '\u5b9d', '\u53cc',
          '\u56db', '\u500d', '\u6597', '\u514d', '\u75ab', '\u81ea', '\u7531', '\u50a8', '\u5546', '\u57ce',
          ' ', '\u3000'
      });
      font01Image = GameUtil.loadImage("/fonts_01.png");
    }

    // Both sides of the cell are fontSize, so the sheet's column count is its width divided by 14.
    drawGlyphs(g, font01Image, font01Chars, fontSize, fontSize, text, x,
        y, alignment, zoomFlag);
  }

  public static void drawFont02(Graphics g, String text, int x, int y, int alignment, int data) {
    if (font02Image == null) {
      font02Chars = (new char[] {
          '\u6218', '\u6597', '\u5b88', '\u62a4', '\u517d', '\u9053', '\u5177', '\u9003', '\u8dd1',
          '\u722a', '\u51fb', '\u51b2', '\u649e', '\u6495', '\u54ac', '\u53d8', '\u786c', '\u9510', '\u6bd2',
          '\u6c34', '\u7bad', '\u5207', '\u5272', '\u5bc4', '\u751f', '\u711a', '\u5316', '\u6ce5', '\u5f39',
          '\u6d6a', '\u67f1', '\u9488', '\u8292', '\u7f20', '\u7ed5', '\u706b', '\u7130', '\u6f29', '\u6da1',
          '\u5ca9', '\u77f3', '\u7206', '\u7834', '\u5229', '\u7cbe', '\u534e', '\u5438', '\u53d6', ' '
      });
      font02Image = GameUtil.loadImage("/fonts_02.png");
    }

    // Vertical placement is always top at y, while the caller's horizontal alignment is kept.
    drawGlyphs(g, font02Image, font02Chars, fontSize, fontSize, text, x,
        y, alignment, 16);
  }

  /**
   * Draws each character of text as one cell, left to right from the aligned x. An empty text
   * draws nothing, and a null text throws NullPointerException from toCharArray.
   */
  private static void drawGlyphs(Graphics g, Image image, char[] chars, int glyphWidth, int glyphHeight, String text, int x, int y, int alignment, int zoomFlag) {
    // The caller's clip is saved because each glyph narrows it to one cell; it is put back after
    // the loop.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    // glyphs per row in the sheet
    int columns = ((image.getWidth()) / glyphWidth);

    char[] glyphs = text.toCharArray();

    int offset = 0;
    int out = y;
    // Values match Graphics.HCENTER (1) and Graphics.RIGHT (8), and any other value leaves x as
    // the left edge. For example, 3 glyphs of 14 pixels with alignment 1 start at x - 21.
    switch (alignment) {
    case 1:
      x -= ((glyphs.length * glyphWidth) / 2);
      break;
    case 8:
      x -= (glyphs.length * glyphWidth);
    }

    // Values match Graphics.VCENTER (2), BOTTOM (32) and BASELINE (64), while others, such as TOP
    // (16), keep y as the top edge. The offset lifts both the clip row and the sheet, so each
    // glyph's top lands at y - offset.
    switch (zoomFlag) {
    case 2:
      offset = glyphHeight >> 1;
      out = y - offset;
      break;
    case 32:
    case 64:
      offset = glyphHeight;
      out = y - offset;
      break;
    }

    for ( int h = 0; h < glyphs.length; h++) {
      char c = glyphs[h];
      boolean flag = false;
      // Linear search of the table, in which the first matching index wins.
      for ( int i = 0; i < chars.length; i++) {
        if (chars[i] != c)
          continue;
        // The clip limits drawing to the destination cell, so only one glyph of the whole sheet
        // shows.
        g.setClip(x + (h * glyphWidth), out, glyphWidth, glyphHeight);

        // The sheet is shifted left by the glyph's column and up by its row, anchored TOP|LEFT
        // (20). For example, with 10 columns, index 15 is column 5, row 1, so the sheet starts 5
        // cells left of and one cell above the destination.
        g.drawImage(image, x + (h * glyphWidth)
            - ((i % columns) * glyphWidth), y
            - ((i / columns) * glyphHeight)
            - offset, 20);

        flag = true;
        break;
      }

      if (flag)
        continue;
      // no glyph in the sheet: fall back to the system font
      g.setClip(x + (h * glyphWidth), out, glyphWidth, glyphHeight);

      // Color 0xFFFF00 stays set on g after return, because only the clip is restored; the
      // fallback character is cut to the cell's size.
      g.setColor(16776960);
      g.drawChar(c, x + (h * glyphWidth), out, 20);
    }

    // Restores the clip saved on entry, so the caller's later drawing is not confined to the last
    // glyph cell.
    g.setClip(clipX, clipY, clipWidth, clipHeight);
  }
}
