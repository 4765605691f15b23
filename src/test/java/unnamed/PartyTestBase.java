package unnamed;

import javax.microedition.lcdui.Display;

import org.junit.Before;

import cat.platform.j2me.MainLet;

/**
 * The world on the field map with an empty party and bag, fixed random rolls on demand, and the
 * texts of the queued messages.
 */
public abstract class PartyTestBase extends GameTestBase {

	@Before
	public void field() throws Exception {
		// hintShown is a private static, so it lasts from test to test unless cleared here.
		java.lang.reflect.Field shown = WorldScene.class.getDeclaredField("hintShown");
		shown.setAccessible(true);
		shown.setBoolean(null, false); // the menu sheets load once per run, not per controller
		// One MainLet serves the whole run; only its canvas changes per test.
		if (MainLet.instance == null) {
			MainLet.instance = new MainLet();
			MainLet.instance.display = Display.getDisplay(MainLet.instance);
		}
		MainLet.instance.canvas = canvas;
		GameData.eventQueue.removeAllElements();
		GameData.messageShowing = GameData.textShowing = GameData.choiceShowing = GameData.promptShowing = GameData.creditsShowing = false;
		GameController.canRunDialog = true;
		MainScreen.gameStarted = false;
		BattleScreen.tutorialStep = 0;
		GameController.boughtDouble = GameController.boughtQuadruple = GameController.boughtBonus = false;
		GameController.fortuneUsed = false;
		MonsterData.monsters.removeAllElements();
		MonsterData.reserves.removeAllElements();
		MonsterData.mode = 0;
		// The flags array is cleared in place, not replaced.
		for (int i = 0; i < MonsterData.flags.length; i++) {
			MonsterData.flags[i] = false;
		}
		game.worldState.resetWorld();
		Dialog.loadMap(game, "field.map", 2, 10);
		game.setGameState(2, -1);
		// One frame so the controller has run state 2 before the test's first key.
		frames(1);
	}

	/**
	 * Takes the last pet, so it is the new one only if addPet appended one.
	 */
	protected static Beast pet(String summary, int level) {
		CommandHandler.addPet(summary, level);
		return (Beast) MonsterData.monsters.lastElement();
	}

	protected static Item item(int i, int count) {
		// The count is set as given; i must index GameData.items.
		GameData.items[i].count = count;
		return GameData.items[i];
	}

	/** Waits for a message, then returns it and any queued after it, as messages() does. */
	protected String said() {
		// If nothing comes within the wait, messages() still runs and returns "".
		waitFor(() -> GameData.messageShowing || !GameData.eventQueue.isEmpty(), 300);
		return messages();
	}

	/** The showing message and the queued ones, joined by '/'; all are closed. */
	protected String messages() {
		StringBuffer b = new StringBuffer();
		if (GameData.messageShowing) {
			// The showing message goes to the front, so the order is showing first, then queued;
			// the queue is emptied below.
			GameData.eventQueue.insertElementAt(GameData.currentMessage, 0);
		}
		for (int i = 0; i < GameData.eventQueue.size(); i++) {
			String[] lines = (String[]) field(GameData.eventQueue.elementAt(i), TextView.class, "lines");
			for (int j = 0; j < lines.length; j++) {
				b.append(lines[j]);
			}
			// Every message ends in '/': one message gives "text/", none gives "".
			b.append('/');
		}
		GameData.eventQueue.removeAllElements();
		GameData.messageShowing = false;
		return b.toString();
	}

	/** Turns down the purchase the SMS screen offers: back, then quit; the game takes it next frame. */
	protected void decline() {
		quit();
		frames(1);
	}

	/** Quits the SMS screen as decline does, then sets the paid result itself, as only a test may. */
	protected void pay() {
		quit();
		// Set after quit, overwriting whatever result the SMS screen left.
		SmsCanvas.lastResult = 2;
		frames(1);
	}

	private void quit() {
		int[] keys = { -7, -6 };
		for (int i = 0; i < keys.length; i++) {
			KeyInput.press(keys[i]);
			sleep(250);
			KeyInput.release(keys[i]);
			sleep(250);
		}
		// -1 means no result yet; waits at most 20 × 100 ms = 2 s for one.
		for (int i = 0; i < 20 && SmsCanvas.lastResult == -1; i++) {
			sleep(100);
		}
		// Only when the SMS screen hid the canvas does the game wait on a key.
		if ((Boolean) field(canvas, GameCanvas.class, "paused")) {
			canvas.keyPressed('0'); // "按任意键继续", where the SMS screen hid the game
			canvas.keyReleased('0');
		}
	}

	private static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
