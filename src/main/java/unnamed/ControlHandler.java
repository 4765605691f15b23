package unnamed;

/**
 * The NPCs of the world's current map, by the slot their events name; heroes ask it who stands
 * in their way.
 */
public final class ControlHandler {
    public Hero[] heroes = new Hero[0];

    public ControlHandler(WorldScene world) {
    }

    public final Hero getHero(int slot) {
        return heroes[slot];
    }

    /** The visible NPC on tile (tx, ty), or null. */
    public final Hero heroAt(int tx, int ty) {
        for (int i = 0; i < heroes.length; i++) {
            // When NPCs overlap, the first match in array order wins. Every slot must hold a Hero,
            // because null entries are not skipped.
            if (heroes[i].visible && heroes[i].occupies(tx, ty)) {
                return heroes[i];
            }
        }
        return null;
    }
}
