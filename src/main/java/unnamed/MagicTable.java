/*
 * Loads the monster magic table from /MonsMagic.bin into static arrays and looks up magic names by
 * id. The file holds a length-prefixed block of bytes, stored sign-extended in magicBytes,
 * followed by a count and that many magic records.
 */
package unnamed;

import java.io.DataInputStream;

public final class MagicTable {
	private static int[] magicBytes;
	public static MagicData[] magics;

	public static void loadMagic() {
		String filename = "/MonsMagic.bin";
		try {
			DataInputStream dis = GameUtil.openResourceStream(filename);
			int lengthMagicBytes;
			magicBytes = new int[lengthMagicBytes = dis.readInt()];
			for (int i = 0; i < magicBytes.length; i++) {
				magicBytes[i] = dis.readByte();
			}
            
			int lengthMagics;
			magics = new MagicData[lengthMagics = dis.readInt()];
			for (int i = 0; i < lengthMagics; i++) {
                MagicData magic = new MagicData();
				// One int per record is read and discarded; the position in the array serves as
				// the id.
				dis.readInt();
				magic.code = dis.readUTF();
				magic.name = dis.readUTF();
				magic.element = dis.readUTF();
				magic.description = dis.readUTF();
				magic.mpCost = dis.readByte();
				magic.duration = dis.readByte();
				magic.targetType = dis.readByte();
				magic.value = dis.readInt();
				magic.levelBonus = dis.readByte();
				magic.power = dis.readByte();
				// Entries whose element equals this fixed string get power 1073741823 (2^30 - 1),
				// overriding the byte just read.
				if(magic.element.equals("\u65e0"))
				{
				    magic.power = 1073741823;
				}
				magic.overlayAlpha = dis.readByte();

				magics[i] = magic;
			}
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getMagicName(int id) {
		// -1 yields a single space; any other id must be a valid index into magics.
		if (id == -1) {
			return " ";
		}
		return magics[id].name;
	}
}
