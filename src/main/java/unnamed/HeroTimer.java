package unnamed;

/**
 * Random encounters. On a map that has wild monsters (its MapData2 entry lists some), every step
 * of the lead counts; after a random number of steps (10 to 24) a battle of the party against one
 * of those monsters starts, one the party may flee. None starts while battle immunity
 * (GameController.immunityOn) is on.
 */
public final class HeroTimer {
    private GameController game;
    private int steps;
    private int limit = 10;

    public HeroTimer(GameController game) {
        this.game = game;
    }

    /**
     * Called after each arrow key the hero with this id answered; a turn against a blocked tile
     * is no step.
     */
    public final void start(int heroId) {
        WorldScene world = game.worldState;
        // This runs after the key, so isMoving is true only if a step began.
        if (GameController.immunityOn || !world.getMainHero().isMoving()) {
            return;
        }
        for (int i = 0; i < MapData2.monsters.length; i++) {
            MapMonster wild = MapData2.monsters[i];
            if (!wild.name.equals(world.map.mapName) || wild.types.length == 0) {
                continue;
            }
            // The first battle comes after 10 steps; later ones after 10 to 24.
            if (++steps >= limit) {
                // Reset before the battle, so the next count starts from zero.
                steps = 0;
                limit = 10 + GameUtil.nextIntBelow(15);
                int k = GameUtil.nextIntBelow(wild.types.length);
                game.setGameState(10, 1);
                game.battleState.startDungeonBattle(wild.types[k], wild.levels[k], wild.background, wild.background);
                game.battleState.canEscape = true;
            }
            // One step counts once, even if several entries match.
            return;
        }
    }
}
