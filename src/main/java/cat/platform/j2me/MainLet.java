package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;

/**
 * The MIDlet: builds the canvas and the controller once, joins them and starts the frame loop.
 */
public final class MainLet extends MIDlet {
	public static MainLet instance;

	public Display display;

	public GameCanvas canvas;

	/**
	 * startApp runs again after a pause, but instance stays set, so the canvas, controller and
	 * frame thread are only ever built once.
	 */
	protected final void startApp() {
		// startApp runs again after every pauseApp; the game is built only the first time.
		if (instance != null) {
			return;
		}
		instance = this;
		display = Display.getDisplay(this);
		canvas = new GameCanvas();
		GameController gc = new GameController();
		// The controller and the canvas are linked both ways before the canvas is shown and the
		// loop thread starts.
		gc.setDisplay(canvas);
		canvas.setScene(gc);
		display.setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/** Ends the MIDlet; called by the frame loop once it has stopped. */
	public static void quitApp() {
		// instance is set only by startApp, so this must not be called before the first start.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
