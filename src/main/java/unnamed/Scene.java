/*
 * Lifecycle of a scene: it loads and unloads its resources, updates and paints each frame, and
 * receives key presses, key releases and events.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 场景接口。
 *
 * <p>定义了场景的生命周期，包括加载、渲染和输入处理。
 */
public interface Scene {

	void handleEvent(GameListener gameCanvas);

	void update();

	void load();

	void paint(Graphics g);

	void unload();

	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

}
