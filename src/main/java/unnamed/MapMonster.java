package unnamed;

/**
 * What a map holds for battles: the wild monsters met on it (types[i] at levels[i]; none when
 * empty), the battle backdrop, and where the party goes after a lost battle (mapId at pixelX,
 * pixelY).
 */
public final class MapMonster {
	/**
	 * Compared by equals with GameMap.mapName.
	 */
	public String name;
	public String mapId;
	public int pixelX;
	public int pixelY;
	public int background;
	/**
	 * Same length as levels.
	 */
	public int[] types;
	public int[] levels;
}
