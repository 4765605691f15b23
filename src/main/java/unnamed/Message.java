package unnamed;

/**
 * A queued message box. modal messages hold the screens until a key is pressed.
 */
public final class Message extends TextView {
    public Message(String text, boolean modal) {
        visible = modal;
        // Wraps to three quarters of the screen: 176 pixels gives 132.
        setText(text, GameData.screenWidth - (GameData.screenWidth >> 2));
    }

    /**
     * delay in milliseconds, -1 for never.
     */
    public Message(String text, int delay, boolean modal) {
        this(text, modal);
        setDelay(delay);
    }
}
