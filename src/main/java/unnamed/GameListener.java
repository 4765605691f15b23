package unnamed;

/**
 * What the controller needs of the screen it draws on: ending the loop and repainting.
 */
public interface GameListener {
	void quit();

	/**
	 * This mirrors Canvas: repaint asks for a paint, and serviceRepaints waits for it.
	 */
	void repaint();

	void serviceRepaints();
}
