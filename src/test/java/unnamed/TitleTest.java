/*
 * Drives the game from start-up through the title: the logo frames, the music prompt, the intro
 * pan, the title menu and its rows, pausing on hide, and the canvas's frame loop on its own
 * thread. The tests watch MainScreen's numbered states: 14 is the prompt, 1 the pan, 2 to 7 the
 * menu rows, higher numbers the opened pages. toMusicPrompt and toMenu bring each test to its
 * starting state, so every test follows the same path from the logo.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/** The start, the title menu and pausing, driven as the canvas drives the controller. */
public class TitleTest extends GameTestBase {

	/** Logo frames, the music prompt (fire = on), the intro pan (right soft skips), the menu. */
	private MainScreen toMenu() {
		// FIRE at the prompt turns music on and starts the pan in state 1 with a player;
		// RIGHT_SOFT skips the pan to the first row, state 2.
		MainScreen title = toMusicPrompt();
		press(FIRE);
		assertEquals(1, title.state);
		assertTrue(GameData.musicEnabled);
		assertNotNull(game.bgmPlayer);
		press(RIGHT_SOFT);
		assertEquals(2, title.state);
		return title;
	}

	@Test
	public void startShowsLogoMusicPromptPanAndMenu() {
		toMenu();
	}

	private MainScreen toMusicPrompt() {
		// The logo runs for a bounded number of frames; the assert fails the test if the prompt
		// never appears.
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return game.titleState.state == 14;
			}
		}, 500));
		return game.titleState;
	}

	@Test
	public void musicOffAtThePromptPlaysNothing() {
		MainScreen title = toMusicPrompt();
		// RIGHT_SOFT at the prompt still starts the pan, but with music off and no player.
		press(RIGHT_SOFT);
		assertEquals(1, title.state);
		assertFalse(GameData.musicEnabled);
		assertNull(game.bgmPlayer);
	}

	@Test
	public void newGameRunsTheStartScriptInTown() {
		toMenu();
		press(FIRE); // 开始游戏
		assertTrue(MainScreen.gameStarted);
		assertSame(game.worldState, screen());
		assertEquals("town.map", game.worldState.map.mapName);
		assertEquals("火狐", ((Beast) MonsterData.monsters.elementAt(0)).info.summary);
		assertEquals(1, GameData.stages[0].weight);
		assertTrue(GameData.textShowing);
		assertFalse(GameData.scriptsIdle);
		press(FIRE); // completes the page
		assertTrue(GameData.textShowing);
		for (int i = 0; i < 10 && GameData.textShowing; i++) {
			press(FIRE);
		}
		assertTrue(GameData.scriptsIdle);
	}

	@Test
	public void menuWrapsAndOpensMusicHelpAndAbout() {
		MainScreen title = toMenu();
		// UP from the first row wraps to the last row, 7, and DOWN wraps back to 2; two more DOWN
		// presses reach the music row, 4, where FIRE toggles music off and on.
		press(UP);
		assertEquals(7, title.state);
		press(DOWN);
		assertEquals(2, title.state);
		press(DOWN);
		press(DOWN);
		assertEquals(4, title.state);
		press(FIRE);
		assertFalse(GameData.musicEnabled);
		assertNull(game.bgmPlayer);
		press(FIRE);
		assertNotNull(game.bgmPlayer);
		press(DOWN);
		press(FIRE);
		// Row 5 opens page 10, which RIGHT then FIRE leave; row 6 opens page 11, which RIGHT_SOFT
		// closes.
		assertEquals(10, title.state);
		press(RIGHT);
		press(FIRE);
		assertEquals(5, title.state);
		press(DOWN);
		press(FIRE);
		assertEquals(11, title.state);
		press(RIGHT_SOFT);
		assertEquals(6, title.state);
	}

	@Test
	public void exitAsksThenLeftSoftEndsTheLoop() {
		MainScreen title = toMenu();
		press(UP);
		press(FIRE);
		// Row 7's FIRE asks first (state 12); RIGHT_SOFT goes back without quitting, while FIRE
		// then LEFT_SOFT sets quitting and stops the music.
		assertEquals(12, title.state);
		press(RIGHT_SOFT);
		assertEquals(7, title.state);
		assertFalse(GameCanvas.quitting);
		press(FIRE);
		press(LEFT_SOFT);
		assertTrue(GameCanvas.quitting);
		assertNull(game.bgmPlayer);
	}

	@Test
	public void theFrameLoopUpdatesTheGameUntilItIsStopped() throws Exception {
		MainScreen title = toMusicPrompt();
		// The canvas runs as the frame loop, so the key goes through its update instead of
		// press(); the wait is capped at 40 × 50 ms, and quitting ends the loop within the join.
		Thread loop = new Thread(canvas);
		loop.setUncaughtExceptionHandler((t, e) -> {}); // it ends in MainLet.quitApp: no MIDlet here
		loop.start();
		game.onKeyPressed(FIRE);
		for (int i = 0; i < 40 && title.state == 14; i++) {
			Thread.sleep(50);
		}
		game.onKeyReleased(FIRE);
		GameCanvas.quitting = true;
		loop.join(1000);
		assertEquals(1, title.state); // the loop's update took the key
		assertFalse(loop.isAlive());
	}

	@Test
	public void hidingPausesAndStopsMusicAndAnyKeyResumes() {
		MainScreen title = toMenu();
		// Hiding stops the music and pauses: the next press leaves the row at 2; a key through the
		// canvas resumes and restarts the music without moving the menu, so only the following
		// press reaches row 3.
		canvas.hideNotify();
		assertNull(game.bgmPlayer);
		canvas.paint(g);
		press(DOWN);
		assertEquals(2, title.state);
		canvas.keyPressed(DOWN);
		canvas.keyReleased(DOWN);
		assertNotNull(game.bgmPlayer);
		press(DOWN);
		assertEquals(3, title.state);
	}
}
