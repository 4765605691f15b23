/*
 * Runs game scripts through EventDispatcher, either named sample scripts such as /elder or lines
 * handed in by run(), and checks what the player sees: typed text with a portrait, choice lists,
 * yes/no prompts, battles the script waits on, cutscenes, weather and the credits. The later tests
 * run scripts without input and check the engine's rules: variable scope, labels, unknown ops,
 * missing scripts and one-shot actions. GameData and MonsterData are static and outlive a test, so
 * newGame clears every showing flag, the queue and the party before entering the start map. The
 * helpers chain key presses: elder opens the first menu, pick moves down and takes a row,
 * endBattle stands in for the battle screen's result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The scripted jobs through EventDispatcher and the sample scripts, then the engine's own rules.
 */
public class ScriptTest extends GameTestBase {

	/**
	 * The showing flags, the event queue and the party are static, so each is cleared here;
	 * boughtBasic is cleared so only the paid-gate test passes the gate.
	 */
	private void newGame() {
		GameData.textShowing = false;
		GameData.choiceShowing = false;
		GameData.promptShowing = false;
		GameData.creditsShowing = false;
		GameData.messageShowing = false;
		GameData.eventQueue.removeAllElements();
		MonsterData.monsters.removeAllElements();
		MonsterData.reserves.removeAllElements();
		GameController.boughtBasic = false;
		game.worldState.resetWorld();
		game.worldState.enterStartMap();
		game.setGameState(2, -1);
		frames(1);
	}

	/**
	 * One frame after the dispatch lets the script run its first steps before the caller checks
	 * anything.
	 */
	private void start(String script) {
		EventDispatcher.dispatch(EventDispatcher.createAction(script, null, false));
		frames(1);
	}

	/**
	 * At most 10 presses, so a text that never closes cannot hang the test.
	 */
	private void closeText() {
		for (int i = 0; i < 10 && GameData.textShowing; i++) {
			press(FIRE);
		}
	}

	/** Moves the choice list down n rows and takes that row. */
	private void pick(int n) {
		// Asserting the list first makes a missed step fail here instead of sending DOWN and FIRE
		// to another screen.
		assertTrue(GameData.choiceShowing);
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/** Talks to the elder and picks a row of the first menu. */
	private void elder(int row) {
		start("/elder");
		closeText();
		pick(row);
	}

	private static int var(String name) {
		return Dialog.getVariable(name).getValue();
	}

	/** Ends the battle the script waits on with the result the battle screen leaves. */
	private void endBattle(int fightResult) {
		// The script must be waiting, so scriptsIdle is false; writing fightResult and returning
		// to state 2 gives it the result it reads when it resumes.
		assertSame(game.battleState, screen());
		frames(3);
		assertFalse(GameData.scriptsIdle);
		Dialog.getVariable("fightResult").setValue(fightResult);
		game.setGameState(2, -1);
		frames(1);
	}

	@Test
	public void elderShowsPortraitTextAndAChoiceThatBranches() {
		newGame();
		closeText();
		start("/elder");
		assertNotNull(GameController.portraitSprite);
		// charsShown grows over two frames, so the text is typed out rather than shown at once.
		int shown = GameController.charsShown;
		frames(2);
		assertTrue(GameController.charsShown > shown);
		press(RIGHT_SOFT);
		assertFalse(GameData.textShowing);
		frames(1);
		// Row 0 of the first menu is 休息; row 1 opens the adoption menu, whose row 0 is 领养雏狐.
		assertEquals("休息", GameData.choices[0]);
		pick(1);
		assertEquals("领养雏狐", GameData.choices[0]);
		pick(0);
		assertEquals("雏狐", ((Beast) MonsterData.monsters.lastElement()).info.summary);
		closeText();
		// Asking for the cub a second time leaves the party at two and shows text instead.
		elder(1);
		pick(0);
		assertEquals(2, MonsterData.monsters.size());
		assertTrue(GameData.textShowing);
	}

	@Test
	public void promptDeclinedGoesBackAcceptedStartsThePartyBattle() {
		newGame();
		closeText();
		elder(2);
		pick(0);
		assertTrue(GameData.promptShowing);
		assertEquals("是", GameData.promptLeftLabel);
		// RIGHT_SOFT declines: input becomes 1 and the first menu returns; LEFT_SOFT later
		// accepts, input becomes 0 and the battle screen opens.
		press(RIGHT_SOFT);
		assertEquals(1, var("input"));
		assertEquals("休息", GameData.choices[0]);
		pick(2);
		pick(0);
		press(LEFT_SOFT);
		assertEquals(0, var("input"));
		assertSame(game.battleState, screen());
	}

	@Test
	public void onlyAWonSparWithTheOwnBeastIsRewarded() {
		newGame();
		closeText();
		elder(2);
		pick(1); // 借用我的焰狐
		endBattle(1); // what BattleScreen leaves after a lent battle, won or lost
		// The lent beast's battle shows no 好身手 text and gives neither 进化石 nor stage 2's weight;
		// only the own beast's win sets both to 1.
		assertFalse(String.join("", GameData.textLines).contains("好身手"));
		closeText();
		assertEquals(0, Dialog.findItemByName("进化石").count);
		assertEquals(0, GameData.stages[2].weight);
		elder(2);
		pick(0); // 派出自己的守护兽
		press(LEFT_SOFT); // 是
		endBattle(1); // won
		assertTrue(String.join("", GameData.textLines).contains("好身手"));
		assertEquals(1, Dialog.findItemByName("进化石").count);
		assertEquals(1, GameData.stages[2].weight);
	}

	@Test
	public void theAdoptedCubCanBeGivenBackAndAdoptedAgain() {
		newGame();
		closeText();
		elder(1);
		pick(0); // 领养雏狐
		closeText();
		MonsterData.mode = 1; // the cub leads, as PetScreen sets it
		elder(1);
		pick(2); // 归还雏狐
		closeText();
		assertEquals(1, MonsterData.monsters.size());
		assertEquals("火狐", ((Beast) MonsterData.monsters.elementAt(0)).info.summary);
		// Giving back the cub that led resets mode to 0, so the remaining 火狐 leads.
		assertEquals(0, MonsterData.mode);
		elder(1);
		pick(0);
		assertEquals("雏狐", ((Beast) MonsterData.monsters.lastElement()).info.summary);
	}

	@Test
	public void restHealsEveryPet() {
		newGame();
		closeText();
		Beast pet = (Beast) MonsterData.monsters.elementAt(0);
		// With hp set to 1, the rest row must bring it back to maxHp().
		pet.hp = 1;
		elder(0);
		assertEquals(pet.maxHp(), pet.hp);
	}

	@Test
	public void cutscenePlaysItsTextAndScriptThenReturns() {
		newGame();
		closeText();
		// Row 4, then row 0 starts the cutscene; the bounded waits follow its text, its flash and
		// its end before the world screen returns.
		elder(4);
		pick(0);
		closeText();
		assertSame(game.sceneState, screen());
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return GameData.textShowing;
			}
		}, 80));
		closeText();
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return GameController.flashFrames > 0;
			}
		}, 80));
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				return !game.sceneState.running;
			}
		}, 80));
		frames(2);
		assertSame(game.worldState, screen());
		assertTrue(GameData.textShowing);
	}

	@Test
	public void aCutsceneOnTheMapShownHandsItsObjectsBackToThatMap() {
		newGame();
		closeText();
		Dialog.loadMap(game, "field.map", 2, 10);
		// Started on the field map, the scene takes that map as its menu; once it ends, the map's
		// first entry in groups is null again.
		run("/t", false, new String[] { "scene|story" });
		assertSame(game.worldState.map, game.sceneState.menu);
		assertTrue(waitFor(new Condition() {
			public boolean holds() {
				// Closing text on each check lets the scene's own pages advance while the wait
				// polls.
				closeText();
				return !game.sceneState.running;
			}
		}, 200));
		frames(2);
		assertSame(game.worldState, screen());
		assertNull(((Object[]) field(game.worldState.map, GameMap.class, "groups"))[0]);
	}

	@Test
	public void aTextPageIsTwoLinesAfterAChoiceAndUnknownNamesKeepTheirBrackets() {
		newGame();
		closeText();
		// The long line after a choice is split into more than two lines, with [伤药] and [进化石] kept
		// in their brackets.
		run("/t", false, new String[] { "choose|去哪里？|城镇|野外",
				"say|1|0|长老：[伤药]可以恢复生命，[进化石]可以让守护兽进化，记得常来我这里看看。野外的水龟会突然袭击，打不过就快回城镇休息，路上小心。" });
		frames(1);
		pick(0);
		assertTrue(waitFor(() -> GameData.textShowing, 10));
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < GameData.textLines.length; i++) {
			text.append(GameData.textLines[i]);
		}
		assertTrue(text.toString().indexOf("[伤药]可以恢复生命，[进化石]") != -1);
		assertTrue(GameData.textLines.length > 2);
		press(FIRE);
		press(FIRE); // the second page starts at the third line
		assertEquals(2, field(game, GameController.class, "textStartLine"));
	}

	@Test
	public void weatherShakeAndFlash() throws Exception {
		newGame();
		closeText();
		java.lang.reflect.Field effect = WorldScene.class.getDeclaredField("effect");
		effect.setAccessible(true);
		int[] rows = { 0, 2, 4, 5 }; // rain, fog, quake, lightning
		for (int i = 0; i < rows.length; i++) {
			elder(4);
			pick(1);
			pick(rows[i]);
			if (i < 2) {
				// Rain (i = 0) sets effect 1 and fog (i = 1) sets effect 3, so i * 2 + 1; quake
				// and lightning instead start shakeFrames and flashFrames.
				assertEquals(i * 2 + 1, effect.getInt(game.worldState));
			} else {
				assertTrue((i == 2 ? GameController.shakeFrames : GameController.flashFrames) > 0);
			}
			closeText();
		}
	}

	@Test
	public void paidGatePassesToCreditsAndTheEnd() {
		newGame();
		closeText();
		// With the basic purchase set, row 5 passes the gate to the credits; RIGHT_SOFT closes
		// them and the title lands on state 13.
		GameController.boughtBasic = true;
		elder(5);
		closeText();
		closeText();
		assertTrue(GameData.creditsShowing);
		press(RIGHT_SOFT);
		frames(1);
		assertFalse(GameData.creditsShowing);
		assertEquals(13, game.titleState.state);
	}

	@Test
	public void forbiddenLandShowsTheGameOverOverlay() {
		newGame();
		closeText();
		elder(4);
		pick(2);
		// Accepting the prompt for row 2 leaves the world in state 1, the game-over overlay.
		press(LEFT_SOFT);
		closeText();
		assertEquals(1, game.worldState.state);
	}

	/** Runs lines given here as the script named. */
	private static void run(String name, boolean oneShot, String[] lines) {
		// The created action's lines are replaced before dispatch, so the given lines run under
		// the given name.
		Action a = EventDispatcher.createAction(name, null, oneShot);
		a.lines = lines;
		EventDispatcher.dispatch(a);
	}

	@Test
	public void variablesAreScopedAndBranch() {
		game.worldState.resetWorld();
		// n is local and equals 2, so the first if skips to two; the bag has no 伤药 after
		// resetWorld, so the second if skips to none; neither wrong line runs.
		run("/t", false, new String[] { "local|n|2", "if|n|2|two", "set|wrong|1", "label|two",
				"set|n|5", "set|g|7", "if|伤药|0|none", "set|wrong|1", "label|none", "run|/box0" });
		assertNull(Dialog.getVariable("wrong"));
		assertNull(Dialog.getVariable("n"));
		assertEquals(7, var("g"));
		// the started script waits on its text and sees the starter's locals
		Action started = (Action) EventDispatcher.events.elementAt(0);
		assertEquals("/box0", started.script);
		assertEquals(5, Dialog.findVariable(started, "n").getValue());
	}

	@Test
	public void unknownOpIsSkippedMissingLabelEndsMissingScriptRunsNothing() {
		game.worldState.resetWorld();
		// The unknown op is passed over and a is set; goto to a missing label ends the script, so
		// b stays unset.
		run("/t", false, new String[] { "nosuchop|1", "set|a|1", "goto|nowhere", "set|b|1" });
		assertEquals(1, var("a"));
		assertNull(Dialog.getVariable("b"));
		// A missing script queues no event and leaves the engine idle.
		start("/no_such_script");
		assertEquals(0, EventDispatcher.events.size());
		assertTrue(GameData.scriptsIdle);
	}

	@Test
	public void oneShotRunsOncePerGameAndKeysSurviveAReset() {
		game.worldState.resetWorld();
		// Two one-shot runs under the same name give one 伤药, since the second is skipped.
		run("/t", true, new String[] { "give|伤药|1" });
		run("/t", true, new String[] { "give|伤药|1" });
		assertEquals(1, Dialog.findItemByName("伤药").count);
		// fightResult, choice and input exist right after resetWorld.
		assertNotNull(Dialog.getVariable("fightResult"));
		assertNotNull(Dialog.getVariable("choice"));
		assertNotNull(Dialog.getVariable("input"));
	}
}
