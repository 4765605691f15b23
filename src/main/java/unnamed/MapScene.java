/*
 * Plays a scripted camera sequence over a map. Each update advances step toward totalSteps, fires
 * any sprite whose triggerStep matches and ticks the map. Each paint finds the Track covering the
 * current step, sets the frame rate and clip from it, and draws the map centred on the track's
 * interpolated point. When the steps run out, groupC, groupB and groupD go back to menu by slot
 * and control returns through game.restoreState.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MapScene implements GameScreen {

	public GameController game;
	public MovingObject[] groupA;
	public MovingObject[] groupB;
	public MovingObject[] groupC;
	public MovingObject[] groupD;
	public Actor[] sprites;
	public EntryList map;
	public int totalSteps;
	public int step;
	public boolean quitOnFinish;
        
        public GameMap menu;
	public boolean running;

	public MapScene(GameController g) {
		game = g;
	}

	public final void load() 
        {
	}

	public final void update() {
		// Updates pause while text is showing and stop once the run ends; running must be set
		// elsewhere before the first update.
		if (!running || GameData.textShowing) {
			return;
		}
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				// A sprite fires only on the step that equals its triggerStep, so it fires at most
				// once as step counts up.
				if (sprites[i].triggerStep == step) {
					sprites[i].update();
				}
			}
		}
		if (step < totalSteps) {
			step++;
			EntryList m = map;
			GameMap.advance(m.owner.tick);
			m.owner.redraw = true;

		} else {
			// menu is stopped before restoreState(0) and disposed only afterwards, so it is still
			// alive when the groups are returned.
			running = false;
			if(quitOnFinish){
				menu.stop();
				// unload, run by restoreState, still hands the groups back to menu.
				game.restoreState(0);
				menu.dispose();
				menu = null;
			} else {
				game.worldState.map.redraw = true;
				// Slots 0, 1 and 2 receive groupC, groupB and groupD, the same mapping unload
				// uses.
				menu.setGroup(groupC, 0);
				menu.setGroup(groupB, 1);
				menu.setGroup(groupD, 2);
				menu = null;
				game.restoreState(-1);
                
			}
		}
	}

	public final void unload() {
		// groupB alone decides whether the groups are handed back; clearing all three afterwards
		// means a second unload leaves menu untouched.
		if (groupB != null) {                
			menu.setGroup(groupC, 0);			
			menu.setGroup(groupB, 1);			
			menu.setGroup(groupD, 2);
                
			groupC = null;
			groupB = null;
            groupD = null;
		}
		if (sprites != null) {
			for (int i = 0; i < sprites.length; ++i) {
				sprites[i] = null;
			}
			sprites = null;
		}
		EntryList m = map;
		for (int i = 0; i < m.tracks.length; ++i) {
			m.tracks[i] = null;
		}
		m.tracks = null;
		map = null;
	}
    
	public final void paint(Graphics g) {
		int w = GameData.screenWidth;
		int h = GameData.screenHeight;
		// The screen is cleared to black first, so a null map or a step with no covering Track
		// leaves a black frame.
		g.setColor(0xff000000);
		g.fillRect(0, 0, w, h);

		if (map == null) {
			return;
		}
		EntryList m = map;
        
		Track track = null;
        
		// The first track whose inclusive range from startFrame to endFrame contains step is used.
		for (int i = 0; i < m.tracks.length; i++) {
			Track t = m.tracks[i];
			boolean match = t.startFrame <= step && t.endFrame >= step;
			if (match) {
				track = t;
				break;
			}
		}
		if (track == null) {
			return;
		}
        
		// The frame rate is interpolated along the track from fromRate at start to toRate at end; a
		// track with start equal to end divides by zero here.
		GameData.setFrameRate(track.fromRate + ((track.toRate - track.fromRate) * (step - track.startFrame)) / (track.endFrame - track.startFrame));
		// The viewport size is a percentage of the screen, e.g. a widthPct of 50 on the 240-wide
		// screen gives 120.
		w = (track.widthPct * GameData.screenWidth) / 100;
		h = (track.heightPct * GameData.screenHeight) / 100;
        
		Point pt = track.interpolate(step);
		if (pt == null) {
			return;
		}
		// Moving the point back by half the viewport makes it the top-left corner passed to move,
		// while the clip centres the viewport on screen: a 120-wide view starts at x 60.
		pt.translate(-w >> 1, -h >> 1);
		g.setClip((GameData.screenWidth - w) >> 1, (GameData.screenHeight - h) >> 1, w, h);
		if (m.owner != null) {
			m.owner.redraw = true;
			m.owner.centered = true;
			m.owner.forceUpdate = true;
			m.owner.move(pt.x, pt.y);
			m.owner.draw(g, 0, 0, false);
		}
	}

	public final void readState(DataInputStream dis) {
	}

	public final void writeState(RecordWriter rsu) {
	}
}
