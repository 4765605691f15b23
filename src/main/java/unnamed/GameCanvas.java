/*
 * A full-screen canvas that runs the game loop and passes painting and key input to the current
 * Scene. setScene must be called before the canvas is shown, painted or run, because those paths
 * use scene without a null check. When the canvas is hidden it unloads the scene and pauses, and
 * the next key press or release reloads it. quit sets the shared quitting flag, so run leaves its
 * loop and exits the app.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements GameListener, Runnable {
	private static long elapsedMillis = 0;

	/** 游戏逻辑层 */
	private Scene scene;

	private boolean paused;

	/**
	 * Creates and initializes the game canvas
	 */
	public GameCanvas() {
		setFullScreenMode(true);
	}


	/**
	 * On hide, the scene pauses and the canvas waits until any key is pressed.
	 */
	protected final void hideNotify() {
		super.hideNotify();
		scene.unload();
		paused = true;
	}

	protected final void showNotify() {
		super.showNotify();
	}

	/** 退出游戏 */
	public static boolean quitting = false;

	public final void paint(Graphics g) {
		if (paused) {
			g.setColor(0x0);
			g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
			g.setColor(0xFFFFFF);
			g.drawString("按任意键继续", GameData.screenWidth >> 1, GameData.screenHeight >> 1, Graphics.HCENTER

			| Graphics.BOTTOM);
		} else
			scene.paint(g);
	}

	public final void setScene(Scene scene) {
		this.scene = scene;
	}

	/**
	 * 按键按下
	 */
	protected final void keyPressed(int key) {
		// A key pressed while paused only resumes the game; the scene never receives that key.
		if (paused) {
			scene.load();
			paused = false;
		} else
			scene.onKeyPressed(key);
	}

	/**
	 * 按键放开
	 */
	protected final void keyReleased(int key) {
		if (paused) {
			scene.load();
			paused = false;
		} else
			scene.onKeyReleased(key);
	}

	public final void run() {
		long startMillis = System.currentTimeMillis();

		// The loop runs until quit sets quitting to true, then the app quits.
		while (!quitting) {
			elapsedMillis += 1000;

			long startRun = System.currentTimeMillis() - 1;

			scene.update();
			repaint();
			// serviceRepaints blocks until paint has finished, so the measured cost includes
			// drawing time.
			serviceRepaints();

			long costTime = System.currentTimeMillis() - startRun;

			// 控速
			if (costTime >= Config.frameDelay) {
				Thread.yield();
			} else {
				try {
					// The sleep fills the rest of the frame: with a frameDelay of 50 and a 20 ms
					// frame it sleeps 30 ms, and a frame of 50 ms or more only yields.
					Thread.sleep(Config.frameDelay - costTime);
				} catch (InterruptedException e) {
				}
			}

			long curMillis = System.currentTimeMillis();

			if (curMillis - startMillis > 100) {
				startMillis += 1000;
			}

			startMillis = curMillis;
		}
		MainLet.quitApp();
	}

	public final void quit() {
		GameCanvas.quitting = true;
		GameController.instance.stopMusic();
	}

}
