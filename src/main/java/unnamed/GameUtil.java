/*
 * Static helpers for randomness, string splitting and wrapping, image loading and greyscale
 * conversion, resource streams and integer square root. Most random helpers draw from the one
 * shared Random and clear its sign bit before taking a remainder, so they never give a negative
 * result for a positive bound. Image loading chooses between the platform PNG decoder and
 * PngImageBuilder based on Config.pngMode and the file extension.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class GameUtil {
    public static Random random = new Random();

	public static int nextPositiveInt()
	{
		// The unsigned shift puts a zero in the sign bit, giving 0 to 2^31-1.
		return random.nextInt() >>> 1;
	}

	public static int nextIntBelow(int bound)
	{
		return nextPositiveInt() % bound;
	}

	public static int nextIntInRange(int min, int max)
	{
		// Inclusive at both ends: min 3 and max 5 take the remainder mod 3 and give 3, 4 or 5.
		return nextPositiveInt() % (max - min + 1) + min;
	}
    
	/**
	 * Splits on every occurrence of the delimiter and keeps empty tokens. For example, "a,,b" on
	 * "," gives "a", "" and "b", and text without the delimiter gives a one-element array.
	 */
	public static String[] splitString(String text, String delimiter) {
		Vector list = new Vector();
		int k = 0;
		for (int j = text.indexOf(delimiter); j < text.length() && j != -1; j = text.indexOf(delimiter, j + delimiter.length())) {
			String token = text.substring(k, j);
			list.addElement(token);
			k = j + delimiter.length();
		}
		String lastToken = text.substring(k);
		list.addElement(lastToken);
		String[] result = new String[list.size()];
		k = 0;
		while (k < list.size()) {
			result[k] = (String) list.elementAt(k);
			k++;
		}
		return result;
	}
    
	/**
	 * Greedy wrapping by character: a character that would push the line past the width starts a
	 * new line, so lines can break in the middle of a word. Empty text gives one empty string.
	 */
	public static String[] wrapText(Font font, String text, int width) {
		Vector<String> lines = new Vector<String>();
        
		StringBuffer lineBuffer = new StringBuffer();
		char ch;
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);
			if (font.stringWidth(lineBuffer.toString() + text.charAt(i)) > width) {
				lines.addElement(lineBuffer.toString());
				lineBuffer.delete(0, lineBuffer.toString().length());
				lineBuffer.append(ch);
			} else {
				lineBuffer.append(ch);
			}
		}
		lines.addElement(lineBuffer.toString());
		String[] toReturn = new String[lines.size()];
		lines.copyInto(toReturn);
		return toReturn;
	}

    
	/**
	 * In PNG mode a missing .png extension is appended. Names ending in .png go to
	 * Image.createImage and give null on IOException; other names are decoded by PngImageBuilder.
	 */
	public static Image loadImage(String filename) {
		if (Config.pngMode && !filename.endsWith(".png")) {
			filename = filename + ".png";
		}
		if (filename.endsWith(".png")) {
			try {
				return Image.createImage(filename);
			} catch (IOException e) {
				if (Config.debug) {
					System.out.println("error loading[png] " + filename);
				}
				return null;
			}
		}
		return PngImageBuilder.loadImage(filename);
	}

    
	/**
	 * In PNG mode this delegates to loadImage and ignores scaleIndex; otherwise it strips the .png
	 * suffix and passes the bare name and the index to PngImageBuilder.
	 */
	public static Image loadScaledImage(String filename, int scaleIndex) {
		if (Config.pngMode) {
			return loadImage(filename);
		}
		if (filename.endsWith(".png")) {
			filename = filename.substring(0, filename.indexOf(".png"));
		}
		return PngImageBuilder.loadImageWithIndex(filename, scaleIndex);
	}

    
	public static DataInputStream openResourceStream(String resourcePath) {
		return new DataInputStream(GameUtil.class.getResourceAsStream(resourcePath));
	}
    
	public static boolean coinFlip() {
		// nextInt may be negative, but then the remainder is 0 or -1, so the test is still true
		// only for even values.
		return random.nextInt() % 2 == 0;
	}
    
	public static boolean isOneIn(int divisor) {
		return nextPositiveInt() % divisor == 0;
	}
    
	/**
	 * The threshold is compared with a value from 0 to 100 inclusive, so a threshold of 50 is true
	 * for 50 of the 101 outcomes.
	 */
	public static boolean rollPercent(int threshold, int min) {
		return nextIntInRange(0, 100) < threshold;
	}
    
	/**
	 * Computes the floor integer square root bit by bit: one steps down the even powers of two
	 * from 2^62 while r accumulates the root. For example, n 10 gives 3.
	 */
	public static final long sqrt(long n) {
		long one = 0x4000000000000000L;
        
		long r = 0;
        
		while (one != 0) {
			if (n >= r + one) {
				n -= r + one;
				r = (r >> 1) + one;
			} else {
				r >>= 1;
			}
            
			one >>= 2;
		}
        
		return r;
	}
    
	public final static Image toGrayscale(Image src) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        int[] rgb = new int[w * h];
        src.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            int a = rgb[i] >>> 24;
            int r = ((rgb[i] >> 16) & 255);
            int g = ((rgb[i] >> 8) & 255);
            int b = rgb[i] & 255;
            // The weights 77, 151 and 28 sum to 256, so >> 8 divides by 256 and the +128 rounds to
            // the nearest value; alpha is kept unchanged.
            int lum = (r * 77 + g * 151 + b * 28 + 128) >> 8;
            rgb[i] = (a << 24) | (lum << 16) | (lum << 8) | lum;
        }
        return Image.createRGBImage(rgb, w, h, true);
    }
}
