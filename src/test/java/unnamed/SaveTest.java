/*
 * Checks saving and loading end to end on top of PartyTestBase's field-map setup: each test
 * rebuilds a fresh start with newGame, changes party, bag, money and flags, saves through the rest
 * point, the system menu or a purchase, and reads the result back through the title's continue
 * path or Dialog.loadGame. Title-menu states are reached with setGameState(1, -1) plus direct
 * writes to titleState.state, and key presses then move between the numbered states the asserts
 * check. The save slots and the music flag are static, so clean() clears them after every test to
 * keep one test's slots and music from leaking into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * Saving at the rest point and from the menu, continuing from the title, and the music rules.
 */
public class SaveTest extends PartyTestBase {

	/**
	 * Runs after each test: turns music off, drops the free-saving purchase and empties slots 0
	 * and 1, which the tests write and later tests expect empty.
	 */
	@After
	public void clean() {
		GameData.musicEnabled = false;
		GameController.boughtBonus = false;
		game.stopMusic();
		game.dialogManager.resetSlot(0);
		game.dialogManager.resetSlot(1);
	}

	/**
	 * messages() first drains and closes any queued message, then the party and world are rebuilt
	 * from the start map and one frame lets the start script begin, whose opening text closeText
	 * then dismisses.
	 */
	private void newGame() {
		messages();
		GameData.textShowing = false;
		GameData.choiceShowing = false;
		MonsterData.monsters.removeAllElements();
		MonsterData.reserves.removeAllElements();
		game.worldState.resetWorld();
		game.worldState.enterStartMap();
		game.setGameState(2, -1);
		frames(1);
		closeText();
	}

	/**
	 * Capped at 20 presses so a text that never closes ends the loop instead of hanging the test.
	 */
	private void closeText() {
		for (int i = 0; i < 20 && GameData.textShowing; i++) {
			press(FIRE);
		}
	}

	/** From the logo to the title menu, answering the music prompt. */
	private void toTitleMenu() {
		// Title state 14 is the music prompt; the bounded wait lets the logo frames run until the
		// prompt appears.
		game.setGameState(1, -1);
		waitFor(new Condition() {
			public boolean holds() {
				return game.titleState.state == 14;
			}
		}, 500);
		press(FIRE); // music on
		press(RIGHT_SOFT); // skips the intro
		assertEquals(2, game.titleState.state);
	}

	/** Back to the title's menu as the system menu goes there, then 继续游戏. */
	private void continueGame() {
		// Title state 3 is the row whose FIRE opens the slot list, state 8, from which the callers
		// pick a slot.
		game.titleState.state = 3;
		game.setGameState(1, -1);
		press(FIRE);
		assertEquals(8, game.titleState.state);
	}

	/**
	 * Reads party member i; unlike the inherited pet(String, int) it adds nothing.
	 */
	private Beast pet(int i) {
		return (Beast) MonsterData.monsters.elementAt(i);
	}

	@Test
	public void restPointSavesAndContinueRestoresTheGame() {
		newGame();
		MonsterData.monsters.removeAllElements(); // the start script's pet, once per handler
		CommandHandler.addPet("火狐", 2);
		CommandHandler.addPet("雏狐", 4);
		// Each value differs from a fresh start, so after the second newGame only a restored save
		// can make the asserts below pass.
		Dialog.findItemByName("伤药").setCount(5);
		GameData.money = 321;
		GameData.stages[0].weight = 3;
		GameData.variables.put("adopted", new MusicPlayer("adopted", 1));
		GameData.treasureBoxes[0].setOpened(true);
		// The hero stands on tile (4, 6), so after continuing the hero must be at 4 * tileSize and
		// 6 * tileSize pixels.
		Dialog.loadMap(game, "town.map", 4, 6);
		EventDispatcher.dispatch(EventDispatcher.createAction("/elder", null, false));
		frames(1);
		closeText();
		press(FIRE); // 休息
		assertTrue(GameData.saveSlotExists[0]);
		assertTrue(messages().contains("存档成功！"));
		// Every character of the slot's title and details must be a digit or one of / . : %, so
		// the summary holds numbers and separators only.
		String shown = GameData.saveSlotTitles[0] + GameData.saveSlotDetails[0];
		for (int i = 0; i < shown.length(); i++) {
			assertTrue(shown, "0123456789/.:%".indexOf(shown.charAt(i)) >= 0);
		}

		newGame(); // everything back to a fresh start
		continueGame();
		press(UP); // 存档一
		press(FIRE);
		assertEquals("town.map", game.worldState.map.mapName);
		assertEquals(4 * GameMap.tileSize, game.worldState.getMainHero().x);
		assertEquals(6 * GameMap.tileSize, game.worldState.getMainHero().y);
		assertEquals(2, MonsterData.monsters.size());
		assertEquals(ElementUtil.findElement("雏狐").typeId, pet(1).info.typeId);
		assertEquals(4, pet(1).level);
		assertEquals(5, Dialog.findItemByName("伤药").count);
		assertEquals(321, GameData.money);
		assertEquals(3, GameData.stages[0].weight);
		assertEquals(1, Dialog.getVariable("adopted").getValue());
		assertTrue(GameData.treasureBoxes[0].opened);
	}

	@Test
	public void menuSaveAsksBeforeOverwritingAndTheTitleListsTheSlots() {
		// Slot 1 starts empty, so the first save into it is written without the overwrite
		// question.
		game.dialogManager.resetSlot(1);
		newGame();
		GameController.boughtBonus = true; // purchase 4, 自由存储
		press(LEFT_SOFT);
		// Four DOWN presses from the top of the system menu reach 保存; state 10 is the slot list.
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE); // 保存
		assertEquals(10, game.petState.state);
		press(DOWN); // 存档二
		press(FIRE); // empty: written at once
		assertTrue(GameData.saveSlotExists[1]);
		assertEquals("存档成功！/", messages());
		// Marking the title shows whether a write happened: the second FIRE opens the overwrite
		// question (state 17) with the mark kept, and only after yes is the title replaced.
		GameData.saveSlotTitles[1] = "x";
		press(FIRE);
		assertEquals(17, game.petState.state);
		assertEquals("x", GameData.saveSlotTitles[1]);
		press(FIRE); // yes
		assertEquals(10, game.petState.state);
		assertEquals("存档成功！/", messages());
		assertFalse("x".equals(GameData.saveSlotTitles[1]));

		// With slot 0 emptied, choosing 存档一 at the title keeps state 8 and queues 无存档！; the
		// earlier messages() drops anything queued before.
		game.dialogManager.resetSlot(0);
		continueGame();
		messages();
		press(UP); // 存档一, empty
		press(FIRE);
		assertEquals(8, game.titleState.state);
		assertEquals("无存档！/", messages());
	}

	@Test
	public void aCompletedPurchaseIsSavedInSlotOne() {
		newGame();
		game.dialogManager.resetSlot(0);
		// The expected total is the current money plus the 290000 this purchase grants.
		int money = GameData.money + 290000;
		game.startDialog(9); // 购买金钱
		SmsCanvas.lastResult = 2; // paid
		frames(1);
		assertTrue(GameData.saveSlotExists[0]);
		// Money is zeroed before loading, so only the value written to slot 0 by the paid purchase
		// can bring it back.
		GameData.money = 0;
		Dialog.loadGame(game, 0);
		assertEquals(money, GameData.money);
	}

	@Test
	public void musicFollowsTheScreenAndTheToggles() {
		toTitleMenu();
		assertTrue(GameData.musicEnabled);
		assertNotNull(game.bgmPlayer);
		newGame();
		// Pausing drops the player and resuming creates one again while music is on.
		game.pause();
		assertNull(game.bgmPlayer);
		game.resume();
		assertNotNull(game.bgmPlayer);
		press(LEFT_SOFT); // system menu, music stays
		// Five DOWN presses reach 音乐关闭 in the system menu.
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(FIRE); // 音乐关闭
		assertFalse(GameData.musicEnabled);
		assertNull(game.bgmPlayer);
		// With music off, neither re-entering the world, a pause and resume, nor the title may
		// start a player.
		game.setGameState(2, -1);
		game.pause();
		game.resume();
		assertNull(game.bgmPlayer);
		game.setGameState(1, -1);
		assertNull(game.bgmPlayer);
		// Title state 4 is the music row; each FIRE toggles it, on and then off again.
		game.titleState.state = 4; // 音乐 in the title menu
		press(FIRE);
		assertTrue(GameData.musicEnabled);
		assertNotNull(game.bgmPlayer);
		press(FIRE);
		assertNull(game.bgmPlayer);
	}
}
