package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Something a cutscene does at one step: MapScene calls update() when the scene reaches
 * triggerStep, which runs trigger(). By default an actor draws nothing and does nothing.
 */
public abstract class Actor extends Sprite2 {
    public int triggerStep;

    /**
     * The base record is the trigger step as a short; subclasses read their own fields after it.
     */
    public void readFrom(DataInputStream in) throws IOException {
        // Read as a signed short, so steps only go up to 32767.
        triggerStep = in.readShort();
    }

    public void trigger() {
    }

    public void update() {
        trigger();
    }

    public void draw(Graphics g, int xOffset, int yOffset) {
    }

    public void reset() {
    }
}
