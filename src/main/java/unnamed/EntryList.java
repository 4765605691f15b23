/*
 * Reads a count byte and then that many tracks, each from the same stream. A type byte of 1
 * selects a LinearSegment and any other value a StepTrack, and each track reads its own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 条目列表容器。
 * <p>从数据流中读取一组轨迹条目。</p>
 */
public final class EntryList {
    
    GameMap owner;
    
    public Track[] tracks;
    
    /**
     * 读取数据。
     */
    public final void load(DataInputStream in, MapScene scene) throws IOException {
        owner = scene.menu;
        int n = in.readByte();
        tracks = new Track[n];
        for (int i = 0; i < n; i++) {
            byte type = in.readByte();
            Track instance;
            if (type == 1) {
                instance = new LinearSegment();
            } else {
                instance = new StepTrack();
            }
            instance.readFrom(in, scene);
            tracks[i] = instance;
        }
    }
}
