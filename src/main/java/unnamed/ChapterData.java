package unnamed;

/**
 * The tiles and NPCs a quest stage puts on the map.
 */
public class ChapterData {
    public Tile[] tiles;
    public Npc[] npcs;
}
