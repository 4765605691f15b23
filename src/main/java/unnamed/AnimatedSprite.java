/*
 * Wraps an Animation as an Actor that plays one clip and then hides itself. loadSprite builds the
 * Animation from a resource path. draw advances the clip and paints it anchored at the actor's
 * horizontal centre and bottom edge. When the clip reports finished, draw releases the Animation
 * and makes the actor invisible, and reset rebuilds it from the stored path.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimatedSprite extends Actor {
	public Animation sprite;
	public int frame;
	private int loadMode;
	public String resourcePath;

	public AnimatedSprite() {
		// The no-argument constructor leaves sprite null, so loadSprite must run before draw is
		// called.
		loadMode = -1;
	}

	public AnimatedSprite(String path, int frame, int loadMode) {
		this.loadMode = loadMode;
		loadSprite(path, frame);
	}

	public final void loadSprite(String path, int frame) {
		resourcePath = "/" + path;
		this.frame = frame;
		sprite = new Animation("/" + path);
		sprite.play(frame, loadMode);
	}

	public final void draw(Graphics g, int xOffset, int yOffset) {
		AnimatedSprite actor = this;
		if (visible) {
			// The play call is repeated on every draw; after a finished run isFinished stays
			// true until the next draw, so the actor hides.
			actor.sprite.play(frame, loadMode);
			if (sprite.isFinished()) {
				update();
				visible = false;
			} else {
				actor.sprite.draw(g, actor.x + (actor.width >> 1) - xOffset, actor.getBottom() - yOffset);
			}
		}
	}

	public final void update() {
        if(sprite != null)
        {
            sprite.release();
            sprite = null;
        }
	}

	public final void reset() {
		AnimatedSprite actor = this;
		if (visible) {
			if (sprite != null)
				actor.update();
			sprite = new Animation(actor.resourcePath);
		}
	}
}
