package unnamed;

/**
 * Base of the controller as the canvas sees it: lifecycle calls pass on to the controller, and
 * key events set the key that the screens poll through GameData.
 */
public abstract class ScreenManager implements Scene {

	public abstract void setDisplay(GameListener display);

	public abstract void resume();

	public abstract void pause();

	public final void handleEvent(GameListener gameCanvas) {
		setDisplay(gameCanvas);
	}

	public final void load() {
		resume();
	}

	public final void unload() {
		pause();
	}

	public final void onKeyPressed(int keyCode) {
		// Only one key is held at a time: a new press replaces the one before.
		GameData.pressedKey = GameData.validateCode(keyCode);
	}

	public final void onKeyReleased(int keyCode) {
		// Releasing a key other than the held one leaves the held key set.
		if (GameData.pressedKey == GameData.validateCode(keyCode)) {
			GameData.pressedKey = 0;
		}
	}

	/**
	 * Uses up the current key once a screen has acted on it, so it does not act twice.
	 */
	public static void consumeKey() {
		GameData.pressedKey = 0;
	}
}
