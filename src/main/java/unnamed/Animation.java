package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 动画: frames, and actions that play them in turn.
 * <p>
 * Resource format (big-endian): a UTF header; a short image count and that many UTF image
 * paths; a short frame count and the frames (see Frame); a short action count and the actions,
 * each a WeightedTable record whose weights are the frames' durations in milliseconds.
 * <p>
 * Time is counted in frame ticks: each draw adds Config.frameDelay milliseconds.
 */
public final class Animation {
    public Frame[] frames;
    private WeightedTable[] actions;

    /**
     * -1 until the first play(), so draw and currentFrame need a play() before them.
     */
    private int action = -1;
    private int loops;
    private int step;
    private int time;
    /** The next draw enters the next step. */
    private boolean advance;
    /** The next draw is the first of a run. */
    private boolean fresh;
    private boolean finished;
    private boolean ready;

    public Animation(String path) {
        load(path);
    }

    /**
     * Releases old (which may be null) before loading.
     */
    public Animation(Animation old, String path) {
        if (old != null) old.release();
        load(path);
    }

    private void load(String path) {
        try {
            DataInputStream in = GameUtil.openResourceStream(path);
            in.readUTF();
            Image[] images = new Image[in.readShort()];
            for (int i = 0; i < images.length; i++) {
                images[i] = GameUtil.loadImage(in.readUTF());
            }
            frames = new Frame[in.readShort()];
            for (int i = 0; i < frames.length; i++) {
                frames[i] = new Frame(in, images);
            }
            actions = new WeightedTable[in.readShort()];
            for (int i = 0; i < actions.length; i++) {
                actions[i] = new WeightedTable();
                actions[i].load(0, in, this);
            }
            in.close();
        } catch (IOException e) {
            // Any read failure is rethrown unchecked, with the path as the only message.
            throw new RuntimeException(path);
        }
    }

    public final Frame getFrame(int i) {
        return frames[i];
    }

    public final WeightedTable getAction(int i) {
        return actions[i];
    }

    /**
     * Called every frame. Starts the action over only when it differs from the one playing or
     * the last run has finished. loops is the number of runs, -1 for ever.
     */
    public final void play(int action, int loops) {
        // This runs every frame with the same action, so restarting on each call would freeze the
        // action on step 0. A finished run restarts, so playing a one-run action again replays it.
        if (action != this.action || finished) {
            this.action = action;
            this.loops = loops;
            step = 0;
            time = 0;
            advance = false;
            fresh = true;
        }
    }

    /**
     * Draws the current frame of the action, then lets one frame tick of time pass.
     */
    public final void draw(Graphics g, int x, int y) {
        WeightedTable a = actions[action];
        // A step change waits for the next draw, so each frame is shown for its full time. ready
        // marks the draw that shows a new step.
        ready = fresh || advance;
        if (fresh) {
            fresh = false;
            finished = false;
        } else if (advance) {
            step = (step + 1) % a.items.length;
            advance = false;
        }
        a.items[step].draw(g, x, y);
        time += Config.frameDelay;
        // With frameDelay 50 and a weight of 120, the step shows for three draws (50, 100, 150).
        // The leftover 30 counts toward the next step. Once finished, time still grows but the
        // frame stays.
        if (!finished && time >= a.weights[step]) {
            time -= a.weights[step];
            // Only the last step can end a run. With loops -1 it wraps for ever; otherwise loops
            // counts down and stops at 0 on the last frame. So loops 0 plays once, the same as 1.
            if (step < a.items.length - 1 || loops < 0 || --loops > 0) {
                advance = true;
            } else {
                finished = true;
            }
        }
    }

    /**
     * True once the last run has played out, until a new run is drawn.
     */
    public final boolean isFinished() {
        return finished;
    }

    /**
     * True only after the draw that showed a frame for the first time in its turn.
     */
    public final boolean isReady() {
        return ready;
    }

    public final Frame currentFrame() {
        return actions[action].items[step];
    }

    public final void release() {
        frames = null;
        actions = null;
    }
}
