package unnamed;

/**
 * A stage's scene: tiles and NPCs as in ChapterData, and its triggers.
 */
public final class SceneData extends ChapterData {
    /**
     * Trigger has no fields, so each entry only stands for a record that is skipped.
     */
    public Trigger[] triggers;
}
