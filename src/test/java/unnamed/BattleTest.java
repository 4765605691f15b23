package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * The battle screen's commands as GameController drives them with keys, then its rules. From a
 * fresh battle the menu cursor is on 战斗: DOWN is 守护兽, RIGHT 道具, RIGHT DOWN 逃跑, UP the
 * guaranteed catch.
 */
public class BattleTest extends PartyTestBase {

	private BattleScreen b() {
		return game.battleState;
	}

	private Beast own() {
		return (Beast) field(b(), BattleScreen.class, "ownBeast");
	}

	private Beast enemy() {
		return (Beast) field(b(), BattleScreen.class, "enemyBeast");
	}

	private static int fightResult() {
		// The script variable where a battle leaves its result: 1 after a win or a catch, 2 after
		// a flight or a loss.
		return Dialog.getVariable(EventKeys.keys[1]).getValue();
	}

	/** The party against a wild beast, as the "fight" op and the field's encounters open it. */
	private void fight(int type, int level) {
		Dialog.startBattle(game.worldState, type, level, 0, 0);
		menu();
	}

	/** Waits until the command menu takes keys: no slide, no rising number, no message. */
	private void menu() {
		// The slide is over when animStep reaches the length of animOffsets.
		assertTrue(waitFor(() -> b().state == 2 && !GameData.messageShowing && texts().isEmpty()
				&& ((int[]) field(b(), BattleScreen.class, "animOffsets")).length == (Integer) field(b(), BattleScreen.class, "animStep"), 3000));
	}

	/** The rising damage numbers. */
	private Vector texts() {
		return (Vector) field(b(), BattleScreen.class, "floatingTexts");
	}

	private void backInTheWorld() {
		assertTrue(waitFor(() -> screen() == game.worldState, 3000));
	}

	/** Waits for the battle's end and returns its message. */
	private String ended() {
		// State 22 is the battle's end, with its closing message on screen.
		assertTrue(waitFor(() -> b().state == 22, 1000));
		String m = said();
		backInTheWorld();
		return m;
	}

	@Test
	public void anEncounterAndAScriptedBattleOpenWithBothBeasts() {
		Beast fox = pet("火狐", 5);
		Dialog.startBattle(game.worldState, 2, 3, 0, 0);
		assertSame(b(), screen());
		assertSame(fox, own());
		assertEquals("水龟", enemy().info.summary);
		assertEquals(3, enemy().level);
		assertTrue(MonsterData.flags[2]); // met, so in the bestiary
		assertEquals(2, b().state); // the faster fox moves first
		frames(40); // the HUD, both beasts, names, HP, levels and elements
		game.setGameState(2, -1);
		Action a = new Action();
		a.parse("cmd|2|1|火狐|1|焰狐|5|0|0"); // a lent level 1 fox against a faster 焰狐
		new CommandHandler().handle(a);
		assertSame(b(), screen());
		assertEquals(1, own().level);
		assertEquals("焰狐", enemy().info.summary);
		// State 18 is the enemy's turn; it then moves to 13 for the enemy's skill.
		assertEquals(18, b().state);
		assertTrue(waitFor(() -> b().state == 13, 100)); // the enemy's skill comes first
	}

	@Test
	public void aSkillSpendsAUseAndHitsAndTheEnemyAnswers() {
		Beast fox = pet("火狐", 5);
		roll(50); // no miss
		fight(2, 3);
		press(FIRE); // 战斗
		press(RIGHT); // slot 2, 火球
		press(FIRE);
		// Each use takes one from skillCounts; skillPoints is the cap it starts from.
		assertEquals(fox.skillPoints[2] - 1, fox.skillCounts[2]);
		menu();
		assertTrue(enemy().hp < enemy().maxHp());
		assertTrue(fox.hp < fox.maxHp());
		// With no uses left the skill is refused: state 5 shows the message, and the right soft
		// key goes back to state 2.
		fox.skillCounts[2] = 0;
		press(FIRE);
		press(FIRE);
		assertEquals("无法出手！/", said());
		assertEquals(5, b().state);
		press(RIGHT_SOFT);
		assertEquals(2, b().state);
	}

	@Test
	public void switchingCostsTheTurnAndBackingOutKeepsTheActiveBeast() {
		Beast fox = pet("火狐", 5);
		pet("水龟", 5).hp = 0;
		Beast cub = pet("雏狐", 5);
		fight(2, 1);
		press(DOWN);
		press(FIRE); // 守护兽
		// State 7 is the list of the party's beasts.
		assertEquals(7, b().state);
		press(DOWN); // the cursor on the fainted 水龟
		press(RIGHT_SOFT);
		frames(5);
		assertEquals(2, b().state); // the fox still fights: no call to replace a fainted beast
		assertSame(fox, own());
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals("该守护兽已经阵亡！/", said());
		press(DOWN);
		press(FIRE);
		assertSame(cub, own());
		assertEquals(18, b().state); // the enemy's turn
	}

	@Test
	public void anItemHealsAndABagCaptures() {
		Beast fox = pet("火狐", 5);
		fox.hp = 10;
		item(1, 1); // 高级捕兽袋
		item(3, 1); // 伤药, 50 HP
		fight(2, 3);
		press(RIGHT);
		press(FIRE); // 道具: 高级捕兽袋, 伤药
		press(DOWN);
		press(FIRE);
		// 10 plus the 伤药's 50.
		assertEquals(60, fox.hp);
		assertEquals(0, GameData.items[3].count);
		menu();
		roll(5); // under the 110 - 100 a 高级捕兽袋 has against a healthy enemy
		press(FIRE);
		press(FIRE);
		assertEquals("抓捕成功！/", ended());
		assertEquals(0, GameData.items[1].count);
		assertEquals("水龟", ((Beast) MonsterData.reserves.elementAt(0)).info.summary);
		assertEquals(1, fightResult());
	}

	@Test
	public void fleeingSucceedsFortyInAHundredWhereAllowed() {
		pet("火狐", 5);
		fight(2, 3);
		press(RIGHT);
		press(DOWN);
		press(FIRE); // 逃跑
		assertEquals("不能逃跑！/", said());
		b().canEscape = true; // as a random encounter allows
		// Flight needs a roll under 40, so 40 fails and 39, below, succeeds.
		roll(40);
		press(FIRE);
		assertEquals("逃跑失败！/", said());
		assertEquals(18, b().state);
		menu();
		roll(39);
		press(FIRE);
		assertEquals("逃跑成功！/", ended());
		assertEquals(2, fightResult());
	}

	@Test
	public void winningSplitsTheExperienceOverTheLivingAndPaysCoins() {
		Beast fox = pet("火狐", 5);
		Beast down = pet("水龟", 2);
		down.hp = 0;
		// Five short of the next level, so the 9 points make level 6 with 4 left over.
		fox.exp = ExpTable.required[4] - 5;
		roll(50); // no miss
		fight(2, 1);
		enemy().hp = 1;
		press(FIRE);
		press(FIRE);
		backInTheWorld();
		// 18 for a level 1 enemy, times 1 + (2 - 1) / 2, over the two: 9, to the fox only
		assertEquals(6, fox.level);
		assertEquals(4, fox.exp);
		assertEquals(0, down.exp);
		// Four coins for a level 1 enemy.
		assertEquals(4, GameData.money);
		assertEquals(1, fightResult());
		assertTrue(messages().indexOf("火狐升级！") >= 0);
		GameController.boughtDouble = GameController.boughtQuadruple = true; // purchases 2 and 3
		fight(2, 1);
		enemy().hp = 1;
		press(FIRE);
		press(FIRE);
		backInTheWorld();
		// Purchase 2 doubles the 9 points to 18.
		assertEquals(4 + 18, fox.exp);
		// Purchase 3 turns the 4 coins into 16.
		assertEquals(4 + 16, GameData.money);
	}

	@Test
	public void losingUnpaidReturnsToTheMapsReturnPoint() {
		pet("火狐", 1).hp = 1;
		roll(50); // the 水龟 answers with 水箭
		fight(2, 3);
		press(FIRE);
		press(FIRE);
		assertTrue(waitFor(() -> !GameController.canRunDialog, 500)); // purchase 1, revive, offered
		// Index 1 of ServiceInfo.names, 原地复活.
		assertEquals(1, field(game, GameController.class, "pendingDialog"));
		decline();
		assertSame(game.worldState, screen());
		assertEquals("town.map", game.worldState.map.mapName); // field.map's return point
		// The return point's tile 18, in pixels.
		assertEquals(18 * GameMap.tileSize, game.worldState.getMainHero().x);
		assertEquals(2, fightResult());
	}

	@Test
	public void aPaidReviveKeepsTheParty() {
		Beast fox = pet("火狐", 1);
		Beast turtle = pet("水龟", 5);
		fox.hp = 1;
		turtle.hp = 0;
		roll(50); // the 水龟 answers with 水箭
		fight(2, 3);
		press(FIRE);
		press(FIRE);
		assertTrue(waitFor(() -> !GameController.canRunDialog, 500)); // purchase 1, revive, offered
		pay();
		// A paid revive keeps the party's order and refills every beast, fainted ones too.
		assertSame(fox, MonsterData.monsters.elementAt(0));
		assertSame(turtle, MonsterData.monsters.elementAt(1));
		assertEquals(fox.maxHp(), fox.hp);
		assertEquals(turtle.maxHp(), turtle.hp);
		assertSame(game.worldState, screen());
		assertEquals("field.map", game.worldState.map.mapName); // revived where it fell
	}

	@Test
	public void theGuaranteedCatchUnpaidReturnsToTheMenuAndPaidAlwaysCatches() {
		pet("火狐", 5);
		fight(2, 3);
		press(UP);
		press(FIRE);
		// Index 8 of ServiceInfo.names, the guaranteed catch.
		assertEquals(8, field(game, GameController.class, "pendingDialog"));
		decline();
		assertEquals(2, b().state);
		press(FIRE); // the cursor stays on the catch
		pay();
		assertEquals("抓捕成功！/", ended());
		assertFalse(GameController.fortuneUsed);
		assertEquals("水龟", ((Beast) MonsterData.reserves.elementAt(0)).info.summary);
	}

	@Test
	public void theFirstBattleAfterANewGameRunsTheTutorial() {
		MainScreen.gameStarted = true;
		BattleScreen.tutorialStep = 0;
		roll(100); // the tutorial's bag fails
		Action a = new Action();
		a.parse("cmd|2|1|水龟|10|火狐|1|0|0"); // slots 2 and 3 of the lent 水龟 both attack
		new CommandHandler().handle(a);
		// From step 11 the tutorial waits two seconds before each of its own skills.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end && screen() == b()) {
			press(FIRE);
			frames(8);
		}
		assertSame(game.worldState, screen());
		assertTrue(BattleScreen.tutorialStep >= 6);
		assertFalse(MainScreen.gameStarted);
		assertEquals(0, GameData.items[0].count); // its free bags are gone
	}

	@Test
	public void waterDoublesOnFireAndAGuardCutsToSevenTenths() {
		Beast fox = pet("火狐", 5);
		roll(50); // no critical hit or miss; the 水龟 answers with slot 2, 水箭
		fight(2, 3);
		// The 水箭's damage before its element; against the fire fox it is doubled.
		int water = enemy().calcDamage(MagicTable.magics[enemy().info.stats[2]]);
		press(FIRE);
		press(FIRE); // 撞击, no element
		menu();
		assertEquals(fox.maxHp() - 2 * water, fox.hp);
		press(FIRE);
		press(DOWN); // slot 1, 护体
		press(FIRE);
		menu();
		// The guard takes 7/10 of the doubled damage with integer division: 15 becomes 105 / 10 =
		// 10.
		assertEquals(fox.maxHp() - 2 * water - 2 * water * 7 / 10, fox.hp);
	}

	@Test
	public void aFivePercentRollMissesAndShowsDodge() {
		pet("火狐", 5);
		// A roll of 4 falls in the 5 in 100 that miss.
		roll(4);
		fight(2, 3);
		press(FIRE);
		press(FIRE);
		assertTrue(waitFor(() -> !texts().isEmpty(), 200));
		Object text = texts().elementAt(0);
		assertEquals("闪避", field(text, FloatingText.class, "text"));
		assertEquals(enemy().maxHp(), enemy().hp);
	}

	@Test
	public void aCaptureGetsLikelierAsTheEnemyWeakensAndNeedsRoomInStorage() {
		pet("火狐", 5);
		item(0, 3); // 捕兽袋: 90 - the enemy's HP in percent
		roll(40);
		fight(2, 3);
		enemy().hp = enemy().maxHp() / 2; // 50%: 40 in 100 misses
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		assertEquals("抓捕不成功！/", said());
		menu();
		for (int i = 0; i < 10; i++) {
			// Ten stored beasts fill the storage, so the catch fails however good the roll.
			MonsterData.reserves.addElement(new Beast(ElementUtil.elements[0], 0));
		}
		enemy().hp = enemy().maxHp() / 4;
		press(FIRE);
		press(FIRE);
		assertEquals("仓库满，抓捕不成功！/", said());
		menu();
		// With room again, 40 is under 90 - 25 = 65 and the bag catches.
		MonsterData.reserves.removeAllElements();
		press(FIRE);
		press(FIRE);
		assertEquals("抓捕成功！/", ended());
		assertEquals(1, MonsterData.reserves.size());
		assertEquals(0, GameData.items[0].count);
	}
}
