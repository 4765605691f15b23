/*
 * Rebuilds a PNG image in memory from two resources. The ".p" file holds a colour type byte, the
 * palette size, the bit depth and the palette; the ".i" file holds width, height, a transparency
 * flag and the image data. readHeaders fills the instance fields, then buildImage writes the
 * signature, IHDR, PLTE, an optional transparency chunk, IDAT and IEND, each with its checksum,
 * before Image.createImage decodes the bytes. If the palette file's first byte cannot be read, the
 * ".i" resource is loaded directly as an image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngImageBuilder {

    /**
     * Returns null instead of throwing when an IOException occurs, and prints the name only in
     * debug mode.
     */
    protected static Image loadImage(String s) {
        PngImageBuilder maker = new PngImageBuilder();
        try {
            return maker.buildImage(s + ".p", s + ".i");
        } catch (IOException ex) {
            if (Config.debug) {
                System.out.println("error loading " + s);
            }
            return null;
        }
    }

    /**
     * Builds the image from the ".p" and ".i" resources of bimgName exactly as loadImage does.
     */
    protected static Image loadImageWithIndex(String bimgName, int i) {
        PngImageBuilder maker = new PngImageBuilder();
        try {
            return maker.buildImage(bimgName + ".p", bimgName + ".i");
        } catch (IOException ex) {
            if (Config.debug) {
                System.out.println("error loading " + bimgName);
            }
            return null;
        }
    }

    private Image buildImage(String palettePath, String dataPath) throws IOException {
        readHeaders(palettePath, 0, dataPath);
        // Fallback taken when the palette's first byte could not be read.
        if (colorType == -1) {
            return Image.createImage(dataPath);
        }
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bout);
        dos.write(pngSignature);
        dos.write(ihdrTag);
        // Width and height stay as the four raw bytes each that were read, so they are written
        // exactly as stored.
        dos.write(width);
        dos.write(height);
        dos.writeByte(bitDepth);
        dos.write(ihdrTailBytes);
        // The checksum input is the four chunk type bytes plus thirteen data bytes: 4 for width, 4
        // for height, 1 for bit depth and 4 trailing bytes, 17 in all.
        byte[] tmpBuf = new byte[17];
        System.arraycopy(ihdrTag, 4, tmpBuf, 0, 4);
        System.arraycopy(width, 0, tmpBuf, 4, 4);
        System.arraycopy(height, 0, tmpBuf, 8, 4);
        tmpBuf[12] = bitDepth;
        System.arraycopy(ihdrTailBytes, 0, tmpBuf, 13, 4);
        ihdrCrc = Crc.compute(tmpBuf, 0, tmpBuf.length);
        dos.writeInt(ihdrCrc);
        // The chunk length precedes the type; for a 16-colour palette it is 48.
        dos.writeInt(paletteByteLength);
        dos.write(plteTag);
        dos.write(paletteData);
        // Checksums cover the type and the data but not the length, as PNG chunks require.
        tmpBuf = new byte[paletteData.length + 4];
        System.arraycopy(plteTag, 0, tmpBuf, 0, 4);
        System.arraycopy(paletteData, 0, tmpBuf, 4, paletteData.length);
        plteCrc = Crc.compute(tmpBuf, 0, tmpBuf.length);
        dos.writeInt(plteCrc);
        // The fixed trnsChunk, its checksum included, goes between the palette and the image data
        // only when the flag is set.
        if (hasTransparency) {
            dos.write(trnsChunk);
        }
        dos.writeInt(imageDataLength);
        dos.write(idatTag);
        dos.write(imageData);
        tmpBuf = new byte[imageData.length + 4];
        System.arraycopy(idatTag, 0, tmpBuf, 0, 4);
        System.arraycopy(imageData, 0, tmpBuf, 4, imageData.length);
        idatCrc = Crc.compute(tmpBuf, 0, tmpBuf.length);
        dos.writeInt(idatCrc);
        dos.write(iendChunk);
        dos.flush();
        byte[] pngBytes = bout.toByteArray();
        return Image.createImage(pngBytes, 0, pngBytes.length);
    }

    private void readHeaders(String pPath, int x, String dPath) throws IOException {
        // step records how far loading got and is printed if a RuntimeException interrupts it.
        int step = 0;
        try {
            step = 1;
            DataInputStream pdin = GameUtil.openResourceStream(pPath);
            try {
                step = 2;
                // Any exception while reading this first byte marks the resource as a plain image
                // and skips the rest.
                colorType = pdin.readByte();
            } catch (Exception ignored) {
                colorType = -1;
                return;
            }
            step = 3;
            paletteCount = pdin.readUnsignedByte();
            bitDepth = pdin.readByte();
            // Three bytes per palette entry, so 16 entries need 48 bytes.
            paletteByteLength = paletteCount * 3;
            pdin.skip(0);
            paletteData = new byte[paletteByteLength];
            step = 4;
            pdin.readFully(paletteData);
            step = 41;
            pdin.close();
            step = 42;
            DataInputStream din = GameUtil.openResourceStream(dPath);
            step = 43;
            width = new byte[4];
            step = 44;
            din.readFully(width);
            step = 5;
            height = new byte[4];
            din.readFully(height);
            hasTransparency = din.readBoolean();
            // Everything left after the eight size bytes and the flag is taken as image data.
            imageDataLength = din.available();
            step = 6;
            imageData = new byte[imageDataLength];
            din.readFully(imageData);
            step = 7;
            din.close();
        } catch (RuntimeException ex) {
            System.out.println("loadPngData  err = " + ex + " bug = " + step);
            ex.printStackTrace();
        }
    }

    private byte[] width;
    private byte[] height;
    private byte bitDepth;
    private byte[] trnsChunk = {
        0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102
    };
    private static byte[] ihdrTailBytes = {
        3, 0, 0, 0
    };
    private byte[] plteTag = {
        80, 76, 84, 69
    };
    private byte[] idatTag = {
        73, 68, 65, 84
    };
    private static byte[] pngSignature = {
        -119, 80, 78, 71, 13, 10, 26, 10
    };
    private static byte[] ihdrTag = {
        0, 0, 0, 13, 73, 72, 68, 82
    };
    private static byte[] iendChunk = {
        0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
    };
    private int paletteCount;
    private int paletteByteLength;
    private byte[] paletteData;
    private int imageDataLength;
    private byte[] imageData;
    private boolean hasTransparency;
    private int colorType;
    private int ihdrCrc;
    private int plteCrc;
    private int idatCrc;

}
