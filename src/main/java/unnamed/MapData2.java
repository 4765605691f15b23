package unnamed;

import java.io.DataInputStream;

/**
 * The battle data of each map, read from /MapMonster.bin: an int count, then per map its name, the
 * return map's name, return x and y in pixels, the backdrop (ints), a byte count n and n pairs of
 * bytes (monster type, level).
 */
public final class MapData2 {
	public static MapMonster[] monsters;

	public static void load() {
		try {
			DataInputStream dis = GameUtil.openResourceStream("/MapMonster.bin");
			// An int count, unlike the byte counts of the map files.
			monsters = new MapMonster[dis.readInt()];
			for (int i = 0; i < monsters.length; i++) {
				MapMonster m = new MapMonster();
				m.name = dis.readUTF();
				m.mapId = dis.readUTF();
				m.pixelX = dis.readInt();
				m.pixelY = dis.readInt();
				m.background = dis.readInt();
				int n = dis.readByte();
				m.types = new int[n];
				m.levels = new int[n];
				for (int j = 0; j < n; j++) {
					// Signed bytes: a type or level above 127 reads as negative.
					m.types[j] = dis.readByte();
					m.levels[j] = dis.readByte();
				}
				monsters[i] = m;
			}
			dis.close();
		} catch (Exception e) {
			// Maps read before an error stay loaded; the rest of the array holds nulls.
			e.printStackTrace();
		}
	}
}
