/*
 * Holds frames with weights and picks one from a number without randomness. load reads a count and
 * then pairs of frame index and weight, taking each frame from the given Animation's frames array.
 * Any read error is caught, which can leave the arrays unset or partly filled.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * 权重表
 */
public final class WeightedTable {
    protected Frame[] items;
    protected short[] weights;

    protected final void load(int unused, DataInputStream in, Animation sheet) {
        try {
            in.readByte();
            short count = in.readShort();
            this.items = new Frame[count];
            this.weights = new short[count];
            for (int i = 0; i < count; i++) {
                Frame frame = sheet.frames[in.readShort()];
                this.items[i] = frame;
                this.weights[i] = in.readShort();
            }
        } catch (Exception err) {
        }
    }


    public final Frame pick(int someNumber) {
        int weight = 0;
        int roll = 0;

        // The number is multiplied by 50 and, when it is at least the weight total, reduced modulo
        // that total; the first frame whose running weight exceeds it is returned. With weights
        // 100 and 200 and input 4, the seed is 200, the running sums are 100 then 300, so the
        // result is frame 1.
        int seed = someNumber * 50;
        for (int i = 0; i < items.length; i++)
            weight += weights[i];
        if (seed >= weight) seed %= weight;

        for (int i = 0; i < items.length; i++) {
            roll += weights[i];
            if (roll > seed) {
                return items[i];
            }
        }
        return null;
    }
}
