package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map of square tiles with its NPCs and events, and the view onto it (offsetX/offsetY: the map
 * pixel at the view's top left).
 * <p>
 * Resource "/" + mapName (big-endian): byte width, byte height; byte kind count, per kind int
 * colour, int second colour (the tile shimmers between the two) and boolean blocks; width *
 * height bytes of kinds, row by row; byte NPC count, per NPC boolean has-sheet and an Npc record;
 * byte event count, per event byte x, y, width, height (tiles), byte type, boolean trigger flag,
 * UTF script, byte NPC slot (the event's owner) and boolean persist, as Dialog.addRole takes them.
 */
public final class GameMap {
    /**
     * Tile (tx, ty) has its top left at pixel (tx * 16, ty * 16).
     */
    public static final int tileSize = 16;
    /** Tile animation time, shared by all maps. */
    private static int clock;

    private WorldScene world;
    public String mapName = "";
    public Vector events = new Vector();
    public HeroVisitor sprites = new HeroVisitor();
    /** The NPCs of the loaded map, by slot. */
    public ControlHandler npcs;
    public int offsetX;
    public int offsetY;
    /** Set by scripts: the view stays where it is. */
    public boolean scrollLocked;
    /** The tile image is painted again on the next draw. */
    public boolean redraw;
    /** move puts the view where asked, even past the map's edges. */
    public boolean centered;
    /** The next move happens even while scrollLocked. */
    public boolean forceUpdate;
    /** How far one update advances the tile animation. */
    public int tick = 1;

    private int width;
    private int height;
    private byte[] tiles;
    private int[] colors;
    private int[] shades;
    private boolean[] blocking;
    private Image buffer;
    private MovingObject[][] groups = new MovingObject[3][];

    public GameMap(WorldScene world) {
        this.world = world;
        this.npcs = world.controller;
    }

    public static void advance(int time) {
        clock += time;
    }

    /**
     * Reads the map. sceneOnly reads the tiles alone (a cutscene's backdrop); enter puts the
     * player's heroes at tile (tx, ty) among the map's NPCs and centres the view there.
     */
    public final void load(String name, int tx, int ty, boolean sceneOnly, boolean enter) {
        mapName = name;
        try {
            DataInputStream in = GameUtil.openResourceStream("/" + name);
            // These are signed bytes, so a map is at most 127 tiles wide and high.
            width = in.readByte();
            height = in.readByte();
            int kinds = in.readByte();
            colors = new int[kinds];
            shades = new int[kinds];
            blocking = new boolean[kinds];
            for (int i = 0; i < kinds; i++) {
                colors[i] = in.readInt();
                shades[i] = in.readInt();
                blocking[i] = in.readBoolean();
            }
            // Row by row: tile (tx, ty) is tiles[ty * width + tx]. Each value is a kind index and
            // must be below kinds.
            tiles = new byte[width * height];
            in.readFully(tiles);
            if (!sceneOnly) {
                events.removeAllElements();
                // The previous map's NPCs are replaced. Slot i becomes hero id 100 + i.
                npcs.heroes = new Hero[in.readByte()];
                for (int i = 0; i < npcs.heroes.length; i++) {
                    Npc npc = new Npc();
                    npc.readFrom(in, in.readBoolean());
                    Hero hero = new Hero(100 + i, npc.sheet == null ? null : new Animation("/" + npc.sheet), npcs, this);
                    hero.setPosition(npc.x * tileSize, npc.y * tileSize);
                    hero.setDirection(npc.direction);
                    hero.visible = npc.sheet != null;
                    npcs.heroes[i] = hero;
                }
                int count = in.readByte();
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so the reads follow the record
                    // order. Reordering the arguments would misread the format.
                    Dialog.addRole(this, in.readByte() * tileSize, in.readByte() * tileSize, in.readByte() * tileSize,
                            in.readByte() * tileSize, in.readByte(), in.readBoolean(), in.readUTF(), in.readByte(), in.readBoolean());
                }
            }
            in.close();
        } catch (IOException e) {
        }
        // This still runs after a read error, on whatever npcs.heroes holds by then.
        if (enter) {
            world.clearHeroPaths();
            // The list is emptied first, so visit builds it from the current heroes alone.
            sprites.clear();
            for (int i = 0; i < npcs.heroes.length; i++) {
                sprites.visit(npcs.heroes[i]);
            }
            world.refreshHeroes(sprites);
            // Tile to pixels: tile (3, 5) becomes (48, 80).
            world.setAllHeroOffsets(tx * tileSize, ty * tileSize);
            // Set before centerOn, so even a scrollLocked view moves to the entry tile.
            forceUpdate = true;
            centerOn(tx, ty);
        }
        redraw = true;
    }

    /** One world frame: the tiles' animation moves on. */
    public final void updateMap() {
        // The phase changes every 8 clock units. With tick 1 the tiles repaint every eighth frame,
        // when draw's shade bit flips.
        int phase = clock >> 3;
        advance(tick);
        if (clock >> 3 != phase) {
            redraw = true;
        }
    }

    /** Centres the view on tile (tx, ty), kept inside the map. */
    public final void centerOn(int tx, int ty) {
        // Cleared, so move keeps the view inside the map.
        centered = false;
        // Tile centre minus half the screen: tile 10 gives x = 168 - screenWidth / 2.
        move(tx * tileSize + (tileSize >> 1) - (GameData.screenWidth >> 1), ty * tileSize + (tileSize >> 1) - (GameData.screenHeight >> 1));
    }

    /** Puts the view's top left at map pixel (x, y). */
    public final void move(int x, int y) {
        if (scrollLocked && !forceUpdate) {
            return;
        }
        forceUpdate = false;
        if (!centered) {
            // A map narrower than the screen is centred on it.
            x = Math.max(Math.min(x, width * tileSize - GameData.screenWidth), 0);
            y = Math.max(Math.min(y, height * tileSize - GameData.screenHeight), 0);
            if (width * tileSize < GameData.screenWidth) {
                // Subtraction binds before the shift, so x = (mapWidth - screenWidth) / 2, which
                // is negative. A 128-pixel map on a 176-pixel screen gives x = -24.
                x = width * tileSize - GameData.screenWidth >> 1;
            }
            if (height * tileSize < GameData.screenHeight) {
                y = height * tileSize - GameData.screenHeight >> 1;
            }
        }
        // The tile image is repainted only when the view really moved.
        if (x != offsetX || y != offsetY) {
            offsetX = x;
            offsetY = y;
            redraw = true;
        }
    }

    /** True outside the map and on tiles of a blocking kind. */
    public final boolean blocks(int tx, int ty) {
        // Bounds are tested first, and || stops there, so a tile outside the map never indexes
        // tiles.
        return tx < 0 || ty < 0 || tx >= width || ty >= height || blocking[tiles[ty * width + tx]];
    }

    /**
     * Draws the view with its top left at (x, y): the tiles, the heroes when withHeroes, then the
     * cutscene objects attached to the map.
     */
    public final void draw(Graphics g, int x, int y, boolean withHeroes) {
        // The image is made again on demand after pause has freed it.
        if (buffer == null) {
            loadTiles();
        }
        if (redraw) {
            redraw = false;
            Graphics b = buffer.getGraphics();
            // Black shows around a map smaller than the screen.
            b.setColor(0);
            b.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
            boolean shade = (clock >> 3 & 1) != 0;
            // Tile i sits at column i % width, row i / width. Every tile is painted, and the image
            // clips those off the view.
            for (int i = 0; i < width * height; i++) {
                b.setColor(shade ? shades[tiles[i]] : colors[tiles[i]]);
                b.fillRect(i % width * tileSize - offsetX, i / width * tileSize - offsetY, tileSize, tileSize);
            }
        }
        // 20 is Graphics.TOP | Graphics.LEFT.
        g.drawImage(buffer, x, y, 20);
        if (withHeroes) {
            for (Hero hero = sprites.head; hero != null; hero = hero.next) {
                if (hero.visible) {
                    // Heroes hold map pixels, so the view's offset is taken off.
                    hero.draw(g, x - offsetX, y - offsetY);
                }
            }
        }
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; groups[i] != null && j < groups[i].length; j++) {
                groups[i][j].draw(g, x, y);
            }
        }
    }

    /** Makes the tile image the view is painted into. */
    public final void loadTiles() {
        buffer = Image.createImage(GameData.screenWidth, GameData.screenHeight);
        redraw = true;
    }

    /** Frees the tile image while the world is not shown. */
    public final void pause() {
        buffer = null;
    }

    /** Lets go of the cutscene objects. */
    public final void stop() {
        for (int i = 0; i < groups.length; i++) {
            // Each slot's objects are freed and the slot emptied.
            setGroup(groups[i], i);
        }
    }

    public final void dispose() {
        buffer = null;
        tiles = null;
        width = 0;
        height = 0;
    }

    /** Shows a cutscene's objects on the map, slot 0 drawn first. */
    public final void attachGroup(MovingObject[] objects, int slot) {
        // slot is 0 to 2.
        groups[slot] = objects;
    }

    /** Takes a cutscene's objects off the map and frees their animations. */
    public final void setGroup(MovingObject[] objects, int slot) {
        for (int i = 0; objects != null && i < objects.length; i++) {
            objects[i].update();
        }
        groups[slot] = null;
    }

    /** The map and the lead's tile, as load(DataInputStream) reads them. */
    public final void save(RecordWriter out) {
        Hero lead = world.getMainHero();
        out.writeUTF(mapName);
        // Pixels become a tile by truncation, so a lead mid-step at x 40 is saved at tile 2.
        out.writeInt(lead.x / tileSize);
        out.writeInt(lead.y / tileSize);
    }

    public final void load(DataInputStream in) throws IOException {
        String name = in.readUTF();
        // tx is read before ty, matching the order save writes them.
        int tx = in.readInt();
        load(name, tx, in.readInt(), false, true);
    }
}
