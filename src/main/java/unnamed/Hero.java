package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One walker on a map, the player's heroes and the map's NPCs alike. x and y are the pixel
 * position of its tile's top left; a step takes it one tile on, a few pixels a frame. Directions:
 * 0 up, 1 down, 2 left, 3 right. Its sheet plays action 2 + direction standing and 6 + direction
 * walking (actions 0 and 1 are the portrait the dialogs show).
 */
public final class Hero extends Sprite2 {
    /**
     * Indexed by direction: 0 up (y - 1), 1 down, 2 left, 3 right.
     */
    private static final int[] STEP_X = {0, 0, -1, 1};
    private static final int[] STEP_Y = {-1, 1, 0, 0};
    /** Pixels per frame: a step takes four frames. */
    private static final int SPEED = 4;

    public int id;
    public Animation sheet;
    public Hero next;
    public String name = "";
    public Animation portrait;
    /** The view follows this hero (the lead). */
    public boolean scrollsMap;
    public int moveState;
    public int moveTimer;
    /** Scripted walks; this story has none. */
    public Vector pathSteps;
    public Vector pathDirs;
    /** Doors (event type 0) take only an enabled hero. */
    public boolean enabled = true;

    private ControlHandler npcs;
    private Hero follow;
    private int direction = 1;
    private int targetX;
    private int targetY;
    /** The tile left by the last step: where a follower goes next. */
    private int lastX;
    private int lastY;

    public Hero(int id, Animation sheet, ControlHandler npcs, GameMap map) {
        this.id = id;
        this.depth = id;
        this.sheet = sheet;
        this.npcs = npcs;
    }

    /** 0 leads (the view follows it), 4 follows another hero. */
    public final void setState(int state) {
        scrollsMap = state == 0;
    }

    public final void setFollow(Hero hero) {
        follow = hero;
    }

    /** Places it at rest on the tile whose top left is (x, y). */
    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        reset();
    }

    /** Ends the step under way where the hero stands. */
    public final void reset() {
        // Target equals position, so isMoving turns false.
        targetX = lastX = x;
        targetY = lastY = y;
    }

    public final boolean isMoving() {
        return x != targetX || y != targetY;
    }

    public final boolean isReady() {
        return !isMoving();
    }

    public final int getDirection() {
        return direction;
    }

    public final void setDirection(int direction) {
        this.direction = direction;
    }

    public final void updateIdle(GameMap map, boolean solid) {
        // Always direction 0, a step up.
        step(map, 0, solid);
    }

    public final void updateTalk(GameMap map, boolean solid) {
        // Always direction 1, a step down.
        step(map, 1, solid);
    }

    public final void updateBattle(GameMap map, boolean solid) {
        // Always direction 2, a step left.
        step(map, 2, solid);
    }

    public final void updateMove(GameMap map, boolean solid) {
        // Always direction 3, a step right.
        step(map, 3, solid);
    }

    /**
     * Turns to the direction and starts a step onto the next tile; when solid, a blocking tile or
     * a visible NPC there stops it.
     */
    private void step(GameMap map, int dir, boolean solid) {
        // The hero turns even when the step is then refused.
        direction = dir;
        // The tile beyond the one x and y lie in: x 40 heading right gives tile 3.
        int tx = x / GameMap.tileSize + STEP_X[dir];
        int ty = y / GameMap.tileSize + STEP_Y[dir];
        if (solid && (map.blocks(tx, ty) || npcs.heroAt(tx, ty) != null)) {
            return;
        }
        // The tile left is kept for a follower's next step.
        lastX = x;
        lastY = y;
        targetX = tx * GameMap.tileSize;
        targetY = ty * GameMap.tileSize;
    }

    /** Fire with no event to answer it: the hero stays as he is. */
    public final void updateWait(GameMap map) {
    }

    /**
     * One frame: the step under way goes on; at rest, a follower steps onto the tile the hero it
     * follows has left.
     */
    public final void updateMovement(GameMap map) {
        // The follower moves only at rest, when its leader has left a tile the follower is not on
        // and the leader is not on the follower's tile.
        if (!isMoving() && follow != null && (x != follow.lastX || y != follow.lastY)
                && (x != follow.x || y != follow.y)) {
            // A horizontal difference wins over a vertical one.
            direction = follow.lastX < x ? 2 : follow.lastX > x ? 3 : follow.lastY < y ? 0 : 1;
            lastX = x;
            lastY = y;
            targetX = follow.lastX;
            targetY = follow.lastY;
        }
        // At most 4 pixels per axis a frame: 0 to 16 takes four frames. A distance that is not a
        // multiple of 4 ends with a shorter move.
        x += Math.max(Math.min(targetX - x, SPEED), -SPEED);
        y += Math.max(Math.min(targetY - y, SPEED), -SPEED);
    }

    public final void update() {
    }

    /** Whether hero stands within two tiles of this one. */
    public final boolean isVisibleFrom(Hero hero) {
        // Within 32 pixels on both axes: a square five tiles across.
        return Math.abs(hero.x - x) <= 2 * GameMap.tileSize && Math.abs(hero.y - y) <= 2 * GameMap.tileSize;
    }

    /** Whether hero stands on the tile this one faces. */
    public final boolean collidesWith(Hero hero) {
        // An exact pixel match, so a hero mid-step is not found.
        return hero.x == x + STEP_X[direction] * GameMap.tileSize && hero.y == y + STEP_Y[direction] * GameMap.tileSize;
    }

    public final boolean occupies(int tx, int ty) {
        // Mid-step, the hero counts on the tile its top left lies in.
        return x / GameMap.tileSize == tx && y / GameMap.tileSize == ty;
    }

    /** Draws it with the map's top left at (dx, dy) on the screen. */
    public final void draw(Graphics g, int dx, int dy) {
        sheet.play((isMoving() ? 6 : 2) + direction, -1);
        // Anchored at the tile's bottom centre, (x + 8, y + 16).
        sheet.draw(g, dx + x + (GameMap.tileSize >> 1), dy + y + GameMap.tileSize);
    }
}
