/*
 * Describes a map by weight, level, name and description, and loads its contents from a stream
 * into a ChapterData and then a SceneData. Each part reads a byte-counted list of tiles and then a
 * byte-counted list of NPCs, and the scene part also reads a byte-counted trigger list. Each tile
 * and NPC reads its own bytes through its readFrom, so the order of reads must match the stream
 * layout exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class MapData {
    public MapData(int weight, int level, String name, String description) {
        this.weight = weight;
        this.level = level;
        this.name = name;
        this.description = description;
    }

    public int level;

    private ChapterData mainData;

    public SceneData subData;

    public int weight;

    public String name;

    public String description;

    public final String toString() {
        return this.name;
    }

    public final void readFrom(DataInputStream dataInput) throws IOException {
        this.mainData = new ChapterData();

        ChapterData currentMap = this.mainData;
        // Counts are signed bytes, so a list holds at most 127 entries, and a negative count makes
        // the array allocation throw.
        byte tileCount = dataInput.readByte();
        currentMap.tiles = new Tile[tileCount];
        int i;
        Tile tile;
        for (i = 0; i < tileCount; i++) {
            tile = new Tile();
            tile.readFrom(dataInput);
            currentMap.tiles[i] = tile;
        }

        byte npcCount = dataInput.readByte();
        currentMap.npcs = new Npc[npcCount];
        Npc npc;
        for (i = 0; i < npcCount; i++) {
            npc = new Npc();
            npc.readFrom(dataInput, true);
            currentMap.npcs[i] = npc;
        }

        this.subData = new SceneData();

        SceneData subMap = this.subData;

        tileCount = dataInput.readByte();
        subMap.tiles = new Tile[tileCount];

        for (i = 0; i < tileCount; i++) {
            tile = new Tile();
            tile.readFrom(dataInput);
            subMap.tiles[i] = tile;
        }

        npcCount = dataInput.readByte();
        subMap.npcs = new Npc[npcCount];

        for (i = 0; i < npcCount; i++) {
            npc = new Npc();
            npc.readFrom(dataInput, true);
            subMap.npcs[i] = npc;
        }

        byte triggerCount = dataInput.readByte();

        subMap.triggers = new Trigger[triggerCount];

        for (i = 0; i < triggerCount; i++) {
            Trigger trigger;
            trigger = new Trigger();

            subMap.triggers[i] = trigger;
            // Each trigger entry takes one int from the stream, and the Trigger objects are
            // created without further data.
            dataInput.readInt();
        }
        // One more int is read after the triggers to finish the map record.
        dataInput.readInt();
    }
}
