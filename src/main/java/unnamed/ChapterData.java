package unnamed;

/**
 * The tiles and NPCs of a quest stage's record.
 */
public class ChapterData {
    /**
     * Both arrays are null until a stage record fills them.
     */
    public Tile[] tiles;
    public Npc[] npcs;
}
