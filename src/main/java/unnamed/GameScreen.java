/*
 * Contract for a screen: load, unload, paint, update, plus Persistable saving.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface GameScreen extends Persistable {
    void load();
    void unload();
    void paint(Graphics g);
    void update();
}
