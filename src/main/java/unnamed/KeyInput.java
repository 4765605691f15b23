package unnamed;

/**
 * Key state of SmsCanvas, indexed by -1 - keyCode (0 up, 1 down, 5 left soft, 6 right soft).
 * A press is seen by isHeld during exactly one frame, so holding a key acts once.
 */
public final class KeyInput {
    /**
     * Index -1 - keyCode: key -1 is slot 0, key -7 is slot 6. Other codes are ignored.
     */
    private static boolean[] down = new boolean[7];
    private static boolean[] pressed = new boolean[7];
    private static boolean[] held = new boolean[7];

    public static synchronized void reset() {
        for (int i = 0; i < held.length; i++) {
            down[i] = false;
            pressed[i] = false;
            held[i] = false;
        }
    }

    public static synchronized void press(int keyCode) {
        int i = -1 - keyCode;
        // While the key stays down, repeated press calls add no second press.
        if (i >= 0 && i < down.length && !down[i]) {
            down[i] = true;
            pressed[i] = true;
        }
    }

    public static synchronized void release(int keyCode) {
        int i = -1 - keyCode;
        if (i >= 0 && i < down.length)
            down[i] = false;
    }

    public static synchronized boolean isHeld(int i) {
        return held[i];
    }

    // Once per frame, after the key tests: presses since the last call become this frame's keys.
    public static synchronized void update() {
        for (int i = 0; i < held.length; i++) {
            // A press and release between two updates still gives one frame of held.
            held[i] = pressed[i];
            pressed[i] = false;
        }
    }
}
