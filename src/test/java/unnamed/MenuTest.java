/*
 * Drives the system menu, pet screen, pet storage and store with key presses from the world. Each
 * test builds its party and bag with pet and item, then opens a screen with the left soft key, a
 * script command or setGameState. It steps one key at a time through press, so each key is handled
 * before the next. Private cursors, labels and previews are read by reflection, and the party,
 * bag, money and shown messages are checked after the steps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * The system menu (pets, bag, bestiary, save, music, help, title), the pet storage and the store,
 * as GameController drives them with keys from the world.
 */
public class MenuTest extends PartyTestBase {

	private PetScreen menu() {
		return game.petState;
	}

	/**
	 * Reads a private int field of the pet screen by name; the cast fails if that field is not an
	 * Integer.
	 */
	private int cursor(String name) {
		return (Integer) field(menu(), PetScreen.class, name);
	}

	/** Opens the system menu with the left soft key and walks down to an entry. */
	private void open(int entry) {
		press(LEFT_SOFT);
		assertSame(menu(), screen());
		for (int i = 0; i < entry; i++) {
			press(DOWN);
		}
	}

	/** Opens the pet storage as the script's command 4 does. */
	private static void openStorage() {
		Action a = new Action();
		a.parse("cmd|4");
		new CommandHandler().handle(a);
	}

	/** The pixels of a layout slot after n more frames. */
	private int[] pixels(ColorSet r, int n) {
		frames(n);
		// The slot rect's red and green serve as left and top, and blue and alpha as width and
		// height. They are passed in getRGB's order (data, offset, scanlength, x, y, width,
		// height), so the array holds width times height pixels.
		int[] p = new int[r.blue * r.alpha];
		screen.getRGB(p, 0, r.blue, r.red, r.green, r.blue, r.alpha);
		return p;
	}

	@Test
	public void theSystemMenuWrapsSelectsAndGoesBack() {
		open(0);
		press(UP);
		// UP from the first entry wraps to 7, the last; DOWN then wraps back to 0.
		assertEquals(7, cursor("menuCursor"));
		press(DOWN);
		press(LEFT_SOFT); // selects, as fire does
		assertEquals(1, menu().state); // 查看任务
		// RIGHT_SOFT backs out one level at a time: from the quest log to the menu, then from the
		// menu to the world.
		press(RIGHT_SOFT);
		assertEquals(0, menu().state);
		press(RIGHT_SOFT);
		assertSame(game.worldState, screen());
	}

	@Test
	public void theQuestLogShowsTheCurrentStage() {
		open(0);
		press(FIRE);
		ColorSet[] slots = (ColorSet[]) field(menu(), PetScreen.class, "questSlots");
		int[] title = pixels(slots[4], 1);
		int[] text = pixels(slots[3], 1);
		GameData.stages[1].weight = 1;
		// Changing stage 1's weight must change the drawn pixels, so the log is drawn from the
		// current stage on each frame.
		assertFalse(Arrays.equals(title, pixels(slots[4], 1)));
		assertFalse(Arrays.equals(text, pixels(slots[3], slots[3].alpha))); // scrolled up into view
	}

	@Test
	public void petsCycleShowStatsEvolveLeadAndDiscard() {
		Beast fox = pet("火狐", 5);
		Beast turtle = pet("水龟", 1);
		item(2, 1); // 进化石
		open(1);
		press(FIRE);
		// State 2 is the pet list; RIGHT and LEFT move currentPet through the party.
		assertEquals(2, menu().state);
		press(RIGHT);
		assertEquals(1, cursor("currentPet"));
		press(LEFT);
		press(FIRE); // the stats page
		String[] values = (String[]) field(menu(), PetScreen.class, "statLabels2");
		assertEquals("5", values[0]);
		// Index 0 is the level. Index 8 is the attack: base plus one growth per level above the
		// first, four at level 5. Index 15 is the use count of slot 2.
		assertEquals(fox.info.baseAttack + 4 * fox.info.attackGrowth + "", values[8]); // attack
		assertEquals(fox.skillPoints[2] + "", values[15]); // uses of 火球
		press(FIRE); // the action menu
		press(FIRE); // 进化: the preview
		assertEquals(4, menu().state);
		// Confirming the preview replaces the fox with 焰狐 at the same level and spends the one
		// 进化石. The stats labels are rebuilt from the new beast.
		press(FIRE);
		assertEquals("进化成功！/", said());
		Beast evolved = (Beast) MonsterData.monsters.elementAt(0);
		assertEquals("焰狐", evolved.info.summary);
		assertEquals(5, evolved.level);
		assertEquals(0, GameData.items[2].count);
		assertEquals("5", ((String[]) field(menu(), PetScreen.class, "statLabels2"))[0]);
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(FIRE); // 首发参战
		assertEquals("设置成功！/", said());
		// mode holds the lead's index in the party; discarding that pet drops it back to 0.
		assertEquals(1, MonsterData.mode);
		press(DOWN);
		press(FIRE); // 丢弃
		assertFalse(MonsterData.monsters.contains(turtle));
		assertEquals(0, MonsterData.mode);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		// A discard is refused when it would leave the party empty.
		assertEquals("至少要保留一个宠物！/", said());
	}

	@Test
	public void evolvingNeedsTheLevelAndTheStones() {
		Beast fox = pet("火狐", 4);
		open(1);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		// The level is checked before the stones. After the level is raised, the missing stone
		// stops it, and the party keeps the same fox object.
		assertEquals("等级不足！/", said());
		fox.setLevel(5);
		press(FIRE);
		assertEquals("进化石不足！/", said());
		assertSame(fox, MonsterData.monsters.elementAt(0));
	}

	@Test
	public void discardingAPetBeforeTheLeadKeepsTheLead() {
		pet("火狐", 5);
		pet("水龟", 5);
		Beast lead = pet("雏狐", 5);
		// The third pet is the lead. Discarding the second shifts the lead to index 1, and mode
		// must follow it there.
		MonsterData.mode = 2;
		open(1);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertSame(lead, MonsterData.monsters.elementAt(MonsterData.mode));
	}

	@Test
	public void theBagUsesAndSellsItems() {
		Beast fox = pet("火狐", 5);
		fox.hp = 10;
		item(3, 3); // 伤药, 50 HP, sold at 10
		item(5, 1); // 灵芝
		open(2);
		press(FIRE); // the bag
		press(FIRE); // the first item, 伤药
		press(FIRE); // 使用
		press(FIRE); // on the fox
		assertEquals("恢复50生命！/", said());
		// The fox at 10 HP rises to 60, and the count drops from 3 to 2.
		assertEquals(60, fox.hp);
		assertEquals(2, GameData.items[3].count);
		int cap = fox.skillPoints[0];
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		assertEquals("技能点数上限提高5！/", said());
		// 灵芝 raises slot 0's use cap by 5 instead of restoring HP.
		assertEquals(cap + 5, fox.skillPoints[0]);
		press(FIRE);
		press(DOWN); // 变卖
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(FIRE);
		// Both remaining 伤药 are sold at 10 each, so money goes from 0 to 20. With the bag empty,
		// the screen falls back to state 0.
		assertEquals(20, GameData.money);
		assertEquals(0, GameData.items[3].count);
		assertEquals(0, menu().state); // the bag is empty
	}

	@Test
	public void theBagAimsAtTheFirstPetAgainAfterADiscard() {
		Beast fox = pet("火狐", 5);
		Beast turtle = pet("水龟", 5);
		fox.hp = turtle.hp = 10;
		item(3, 3); // 伤药
		open(2);
		press(FIRE); // the bag
		press(FIRE);
		press(FIRE); // 使用
		press(DOWN);
		press(FIRE); // on the turtle
		assertEquals("恢复50生命！/", said());
		press(RIGHT_SOFT);
		press(UP);
		press(FIRE); // the pets
		press(RIGHT);
		press(FIRE);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE); // 丢弃 the turtle
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		press(FIRE);
		// After the discard, the target cursor must not stay on index 1, which no longer exists.
		press(FIRE); // the cursor is on the one pet left
		assertEquals("恢复50生命！/", said());
		assertEquals(60, fox.hp);
	}

	@Test
	public void theBestiaryShowsTheSpeciesMet() {
		MonsterData.flags[0] = MonsterData.flags[2] = true;
		open(3);
		press(FIRE);
		// Only flags 0 and 2 are set, so RIGHT skips species 1 and wraps from 水龟 back to 火狐.
		assertEquals("火狐", ((Beast) field(menu(), PetScreen.class, "beastPreview")).info.summary);
		press(RIGHT);
		assertEquals("水龟", ((Beast) field(menu(), PetScreen.class, "beastPreview")).info.summary);
		press(RIGHT);
		assertEquals("火狐", ((Beast) field(menu(), PetScreen.class, "beastPreview")).info.summary);
	}

	@Test
	public void savingNeedsPurchaseFour() {
		open(4);
		press(FIRE);
		assertEquals("请购买自由存储！/", said());
		// The refused save leaves the menu in state 0.
		assertEquals(0, menu().state);
	}

	@Test
	public void musicHelpAndBackToTheTitle() {
		GameData.musicEnabled = false;
		open(5);
		press(FIRE);
		// Each fire on the music entry toggles musicEnabled.
		assertTrue(GameData.musicEnabled);
		press(FIRE);
		assertFalse(GameData.musicEnabled);
		press(DOWN);
		press(FIRE);
		assertEquals(13, menu().state); // 游戏帮助
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertSame(game.titleState, screen());
		// The last entry leaves the menu for the title screen, in its state 3.
		assertEquals(3, game.titleState.state);
	}

	@Test
	public void petStorageDepositsWithdrawsAndGoesBack() {
		Beast fox = pet("火狐", 5);
		Beast turtle = pet("水龟", 5);
		openStorage();
		press(FIRE); // 寄存
		press(FIRE);
		assertSame(fox, MonsterData.reserves.elementAt(0));
		assertSame(turtle, MonsterData.monsters.elementAt(0));
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE); // 领取
		press(FIRE);
		assertEquals(0, MonsterData.reserves.size());
		assertSame(fox, MonsterData.monsters.elementAt(1));
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE); // 返回
		assertSame(game.worldState, screen());
	}

	@Test
	public void storageHoldsTenAndThePartyThree() {
		// Ten stored beasts and three pets fill both sides, so each transfer is refused and
		// neither size changes.
		for (int i = 0; i < 10; i++) {
			MonsterData.reserves.addElement(new Beast(ElementUtil.elements[2], 0));
		}
		pet("火狐", 1);
		pet("火狐", 1);
		pet("火狐", 1);
		openStorage();
		press(FIRE);
		press(FIRE);
		assertEquals("仓库位置已满！/", said());
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		press(FIRE);
		assertEquals("宠物位置已满！/", said());
		assertEquals(10, MonsterData.reserves.size());
		assertEquals(3, MonsterData.monsters.size());
	}

	@Test
	public void storageListsOpenAtTheTopAndDepositingTheLeadMovesTheLead() {
		pet("火狐", 5);
		pet("水龟", 5);
		Beast lead = pet("雏狐", 5);
		MonsterData.mode = 2;
		MonsterData.reserves.addElement(new Beast(ElementUtil.elements[2], 0));
		openStorage();
		press(FIRE); // 寄存
		press(DOWN);
		press(DOWN);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE); // 领取: one stored beast, drawn from the top
		press(RIGHT_SOFT);
		// Reopening 寄存 must put the cursor at the top again, so two DOWN presses reach index 2,
		// the lead. Depositing it appends it to the reserves and resets mode to 0.
		press(UP);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE); // deposits the lead
		assertSame(lead, MonsterData.reserves.lastElement());
		assertEquals(0, MonsterData.mode);
	}

	@Test
	public void theStoreSellsForMoneyAndOffersMore() {
		GameData.money = 100;
		game.setGameState(5, -1); // the script's "shop" op
		press(UP);
		press(DOWN); // wraps to the first and back
		press(DOWN); // 高级捕兽袋, 60
		press(FIRE);
		press(RIGHT);
		press(DOWN);
		// After RIGHT and DOWN the quantity reads 12. UP and LEFT bring it back so one bag is
		// bought, leaving 100 - 60 = 40.
		assertEquals(12, field(game.storeState, Dialog.class, "quantity"));
		press(UP);
		press(LEFT);
		press(FIRE);
		assertEquals("购买成功！/", said());
		assertEquals(1, GameData.items[1].count);
		assertEquals(40, GameData.money);
		press(FIRE);
		// A second bag at 60 exceeds the 40 left, so the purchase is refused and the store stays
		// in state 2.
		assertEquals("金钱不足无法购买！/", said());
		assertEquals(2, game.storeState.state);
		press(FIRE); // purchase 9 offered
		assertEquals(9, field(game, GameController.class, "pendingDialog"));
		decline();
		press(RIGHT_SOFT);
		// Three RIGHT_SOFT presses back out of the store to the world.
		press(RIGHT_SOFT);
		press(RIGHT_SOFT);
		assertSame(game.worldState, screen());
	}
}
