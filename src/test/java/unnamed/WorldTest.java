package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The world's jobs through WorldScene as GameController drives it: walking, events, doors, the
 * treasure box and random encounters.
 */
public class WorldTest extends GameTestBase {

	private Hero hero() {
		return game.worldState.getMainHero();
	}

	/** A new game as the title starts it, its opening text closed. */
	private void newGame() {
		MonsterData.monsters.removeAllElements();
		GameData.eventQueue.removeAllElements();
		GameData.messageShowing = false;
		GameController.immunityOn = false;
		GameController.unlockedLevel = false;
		game.worldState.resetWorld();
		game.worldState.enterStartMap();
		game.setGameState(2, -1); // skips the fade
		// Up to 20 presses, until the start script is idle.
		for (int i = 0; i < 20 && !GameData.scriptsIdle; i++) {
			press(FIRE); // the opening text and the messages the start script queues
		}
	}

	/** One arrow key, then the frames the step takes. */
	private void step(int key) {
		// Three frames finish one tile's step; the position asserts rely on that.
		press(key);
		frames(3);
	}

	private void assertAt(int tx, int ty) {
		assertEquals(tx * GameMap.tileSize, hero().x);
		assertEquals(ty * GameMap.tileSize, hero().y);
	}

	@Test
	public void newGameWalksTileByTileAndTheViewFollows() {
		newGame();
		assertSame(game.worldState, screen());
		assertEquals("town.map", game.worldState.map.mapName);
		assertAt(10, 12);
		// The view follows the hero: offsetY 40 at row 12, 0 by row 9.
		assertEquals(40, game.worldState.map.offsetY);
		step(UP);
		step(UP);
		step(UP);
		assertAt(10, 9);
		assertEquals(0, game.worldState.map.offsetY);
		step(UP); // the elder stands on (10, 8)
		assertAt(10, 9);
		Dialog.loadMap(game, "town.map", 1, 12);
		step(LEFT); // the town wall
		assertAt(1, 12);
		// A blocked step still turns the hero to face left.
		assertEquals(2, hero().getDirection());
		press(LEFT_SOFT);
		assertSame(game.petState, screen());
		game.setGameState(2, -1);
		press(RIGHT_SOFT);
		assertSame(game.petState, screen());
		assertEquals(18, game.petState.state);
	}

	@Test
	public void talkDoorAndTreasureBox() {
		newGame();
		step(UP);
		step(UP);
		step(UP);
		press(FIRE);
		assertEquals("/elder", ((Action) EventDispatcher.events.elementAt(0)).script);
		// Drops the queued /elder event so it never runs.
		EventDispatcher.reset();
		GameData.textShowing = false;
		Dialog.loadMap(game, "town.map", 18, 10);
		// Stepping right off (18, 10) enters the field at (1, 10); stepping left returns.
		step(RIGHT);
		assertEquals("field.map", game.worldState.map.mapName);
		assertAt(1, 10);
		step(LEFT);
		assertEquals("town.map", game.worldState.map.mapName);
		assertAt(18, 10);
		Dialog.loadMap(game, "town.map", 5, 6);
		step(UP);
		int before = Dialog.findItemByName("伤药").count;
		press(FIRE);
		// The box gives 2 伤药 once; opening it again gives none.
		assertEquals(before + 2, Dialog.findItemByName("伤药").count);
		for (int i = 0; i < 10 && !GameData.scriptsIdle; i++) {
			press(FIRE);
		}
		press(FIRE);
		assertTrue(GameData.textShowing); // "宝箱是空的。"
		assertEquals(before + 2, Dialog.findItemByName("伤药").count);
	}

	/** Walks right and back along the field's path until a battle starts; true if one did. */
	private boolean walkTheField() {
		Dialog.loadMap(game, "field.map", 2, 10);
		for (int i = 0; i < 30; i++) {
			// Alternates between tiles 2 and 3: after step i the hero is at 2 + (i + 1) % 2, so 3
			// after i = 0, 2 after i = 1.
			step(i % 2 == 0 ? RIGHT : LEFT);
			if (screen() == game.battleState) {
				return true;
			}
			assertAt(2 + (i + 1) % 2, 10);
		}
		return false;
	}

	@Test
	public void wildBattlesStartOnTheFieldOnlyWithoutImmunity() {
		newGame();
		press('9');
		// Without unlockedLevel, '9' asks to buy immunity, and RIGHT_SOFT declines it.
		assertEquals(2, game.worldState.state); // "是否购买战斗免疫？"
		press(RIGHT_SOFT);
		assertEquals(0, game.worldState.state);
		GameController.unlockedLevel = true; // as purchase 5 leaves it
		press('9');
		press(FIRE); // "开启战斗免疫！"
		assertTrue(GameController.immunityOn);
		// With immunity, 30 steps start no battle; without it one must start within 30.
		assertFalse(walkTheField());
		press('9');
		press(FIRE);
		assertFalse(GameController.immunityOn);
		assertTrue(walkTheField());
		assertTrue(game.battleState.canEscape);
	}

	@Test
	public void gameOverGraysTheWorld() {
		newGame();
		game.worldState.state = 1;
		frames(1);
		int grass = pixel(5, 100);
		assertTrue((grass & 0xFF) > 0);
		// getRGB gives 0xAARRGGBB, so a gray pixel has equal blue, green and red: 0xFF808080 gives
		// 0x80 for each.
		assertEquals(grass & 0xFF, grass >> 8 & 0xFF);
		assertEquals(grass & 0xFF, grass >> 16 & 0xFF);
	}

	private int pixel(int x, int y) {
		int[] p = new int[1];
		screen.getRGB(p, 0, 1, x, y, 1, 1);
		return p[0];
	}
}
