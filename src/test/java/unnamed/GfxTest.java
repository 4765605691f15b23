package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Animation's play / finish / ready rules as the screens call them (play every frame, then
 * draw, then ask), and Frame's layout.
 */
public class GfxTest extends GameTestBase {

	/** N_10's action 0 shows frame 0, then frame 1, for 150 ms each: three draws at 50 ms. */
	@Test
	public void aRunShowsEachFrameForItsTimeThenFinishesAndRestartsWhenPlayedAgain() {
		// 50 ms a draw: a 150 ms frame lasts three draws and a 250 ms frame five.
		Config.frameDelay = 50;
		Animation a = new Animation("/N_10");
		StringBuffer seen = new StringBuffer();
		for (int i = 0; i < 6; i++) {
			a.play(0, 1);
			a.draw(g, 120, 160);
			seen.append(a.currentFrame() == a.getFrame(0) ? '0' : '1').append(a.isReady() ? '!' : '.');
			assertEquals(i == 5, a.isFinished());
		}
		// isReady holds only on the draw that enters a frame; isFinished only after the last draw
		// of the last frame.
		assertEquals("0!0.0.1!1.1.", seen.toString());
		// AnimatedSprite asks before drawing: the finished run counts until the new one is drawn.
		a.play(0, 1);
		assertTrue(a.isFinished());
		a.draw(g, 120, 160);
		assertFalse(a.isFinished());
		assertTrue(a.isReady());
		assertSame(a.getFrame(0), a.currentFrame());
	}

	/** BattleScreen.drawTutorial plays the step's action for ever; a new step starts at once. */
	@Test
	public void aLoopingActionNeverFinishesAndAnotherActionRestarts() {
		Config.frameDelay = 50;
		Animation hud = new Animation("/U00");
		// 250 ms a frame: five draws each, so draw 43 is on frame 29 again, not newly entered
		for (int i = 0; i < 43; i++) {
			hud.play(0, -1);
			hud.draw(g, 120, 160);
			assertFalse(hud.isFinished());
		}
		assertFalse(hud.isReady());
		assertSame(hud.getFrame(29), hud.currentFrame());
		// Changing the action starts at its first frame and makes it ready at once.
		hud.play(1, -1);
		hud.draw(g, 120, 160);
		assertTrue(hud.isReady());
		assertSame(hud.getAction(1).pick(0), hud.currentFrame());
	}

	/** BattleScreen.drawHelpText deals damage for each hit rect of a frame when it is ready. */
	@Test
	public void aSkillsHitFrameIsReadyOnceARun() {
		Config.frameDelay = 50;
		Animation skill = new Animation("/" + MagicTable.magics[0].code);
		int hits = 0;
		// Capped at 100 draws so a run that never finishes fails the assertion instead of looping
		// for ever.
		for (int i = 0; i < 100 && !skill.isFinished(); i++) {
			skill.play(1, 1);
			skill.draw(g, 120, 160);
			if (skill.isReady()) {
				ColorSet[] rs = skill.currentFrame().rects();
				for (int k = 0; k < rs.length; k++) {
					// Index 1 marks a hit rect.
					if (rs[k].index == 1) hits++;
				}
			}
		}
		assertTrue(skill.isFinished());
		// One ready frame with a hit in the whole run, so the damage is dealt once.
		assertEquals(1, hits);
	}

	/** Screens lay the loaded rects out again on every load: each time from the same place. */
	@Test
	public void layoutMovesCopiesAndLeavesTheLoadedRects() {
		Frame list = new Animation("/U02").getFrame(13);
		ColorSet row = list.rect(3);
		int x = row.red;
		ColorSet[] rows = Frame.layout(list.slice(3, 6), 120, 160);
		ColorSet[] again = Frame.layout(list.slice(3, 6), 120, 160);
		// slice(3, 6) takes rects 3 to 6, both ends included: four in all.
		assertEquals(4, rows.length);
		assertEquals(x, row.red);
		// red and green are x and y, shifted by the 120 and 160 given to layout.
		assertEquals(x + 120, again[0].red);
		assertEquals(row.green + 160, again[0].green);
		assertEquals(list.rect(6).alpha, rows[3].alpha);
	}
}
