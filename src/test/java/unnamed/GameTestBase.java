package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts MicroEmulator's headless device once, so Font, Image, Canvas and RecordStore work, and
 * joins a controller to a canvas as the MIDlet does. Frames are stepped by hand.
 */
public abstract class GameTestBase {
	/**
	 * Static, so the device starts once per JVM and every test class shares it.
	 */
	private static boolean started;

	protected GameController game;
	protected GameCanvas canvas;
	protected final Image screen = device();
	protected final Graphics g = screen.getGraphics();

	private static Image device() {
		if (!started) {
			Headless.main(new String[] { "--device", "org/microemu/device/resizable/device.xml",
					"--resizableDevice", "240", "320" });
			started = true;
		}
		return Image.createImage(GameData.screenWidth, GameData.screenHeight);
	}

	@Before
	public void startGame() throws Exception {
		// The world loads the menu sheets into the first controller only, once per run.
		java.lang.reflect.Field shown = WorldScene.class.getDeclaredField("hintShown");
		shown.setAccessible(true);
		shown.setBoolean(null, false);
		GameCanvas.quitting = false;
		canvas = new GameCanvas();
		game = new GameController();
		game.setDisplay(canvas);
		canvas.setScene(game);
	}

	@After
	public void unfix() {
		// Puts real rolls back after a test that fixed them.
		GameUtil.random = new Random();
	}

	/** Every random roll (rollPercent, nextIntBelow) draws r from now on. */
	protected static void roll(final int r) {
		GameUtil.random = new Random() {
			public int nextInt() {
				// Only nextInt() is overridden; every other Random method still draws real values.
				return r << 1;
			}
		};
	}

	protected Object screen() {
		return field(game, GameController.class, "currentState");
	}

	protected static Object field(Object o, Class c, String name) {
		try {
			// By field name, so a renamed private field fails at run time, not at compile time.
			java.lang.reflect.Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs n frames: update then paint, as the canvas loop does. */
	protected void frames(int n) {
		for (int i = 0; i < n; i++) {
			game.update();
			// Reset every frame so a clip left by the last paint does not cut the next one.
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			game.paint(g);
		}
	}

	/** Presses and releases a key, with one frame in between. */
	protected void press(int key) {
		game.onKeyPressed(key);
		// The frame between press and release lets a screen see the held key before the release
		// clears it.
		frames(1);
		game.onKeyReleased(key);
		frames(1);
	}

	/** Runs frames until the condition holds or the limit passes; returns whether it held. */
	protected boolean waitFor(Condition c, int limit) {
		for (int i = 0; i < limit; i++) {
			if (c.holds()) {
				return true;
			}
			frames(1);
		}
		// One last check after the final frame.
		return c.holds();
	}

	protected interface Condition {
		boolean holds();
	}

	protected static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6,
			RIGHT_SOFT = -7;
}
