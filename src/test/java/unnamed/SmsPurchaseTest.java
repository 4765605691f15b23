package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Purchases through SmsCanvas: the order screen, the send that MicroEmulator never delivers, and
 * the game's unpaid and paid branches. Only the test itself sets a paid result.
 */
public class SmsPurchaseTest extends PartyTestBase {

	/**
	 * Both before and after each test: the "sms" record store is deleted so bought flags never
	 * carry over; deleting a missing store throws, which is ignored.
	 */
	@Before
	@After
	public void dropFlags() throws Exception {
		try {
			RecordStore.deleteRecordStore("sms");
		} catch (Exception e) {
		}
		GameController.boughtBasic = GameController.unlockedLevel = GameController.immunityOn = false;
		GameController.boughtDouble = GameController.boughtQuadruple = GameController.boughtBonus = false;
		GameController.copyFlags();
	}

	private static String text() {
		TextLayout l = TextLayout.getInstance();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < l.lines.length; i++) {
			b.append(l.lines[i]);
		}
		return b.toString();
	}

	/** A key on the SMS screen, held until it has acted and a while longer. */
	private void key(int key) throws Exception {
		SmsCanvas c = (SmsCanvas) field(game, GameController.class, "dialog");
		String before = text();
		c.keyPressed(key);
		// Waits up to 50 × 100 ms = 5 s for the text to change or a result, so a key that does
		// nothing costs the full 5 s.
		for (int i = 0; i < 50 && before.equals(text()) && SmsCanvas.lastResult == -1; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		c.keyReleased(key);
	}

	/** 返回, 退出; then the result, a key on "按任意键继续" and the game's frame that takes it. */
	private void leave(int result) throws Exception {
		key(RIGHT_SOFT);
		key(LEFT_SOFT);
		// Back then quit without paying leaves 0; the given result then replaces it.
		assertEquals(0, SmsCanvas.lastResult);
		SmsCanvas.lastResult = result;
		canvas.keyPressed('0');
		canvas.keyReleased('0');
		frames(2);
	}

	@Test
	public void theShopsOrderFailsToSendAndEndsUnpaidInTheShop() throws Exception {
		press(RIGHT_SOFT);
		for (int i = 0; i < 4; i++) {
			press(DOWN);
		}
		press(FIRE);
		// The shop row for double experience queues dialog 2.
		assertEquals(2, field(game, GameController.class, "pendingDialog"));
		assertTrue(text(), text().startsWith("点击\"点播\"，开启双倍经验。需发送1条免费指令和1条收费短信，2元/条，合计2元"));
		key(LEFT_SOFT); // held: one step only
		assertTrue(text(), text().startsWith("共需发送2条短信。已成功发送0条，"));
		key(LEFT_SOFT);
		// The send never arrives under MicroEmulator; polls up to 5 s for the failure text.
		for (int i = 0; i < 50 && !text().startsWith("信息发送失败"); i++) {
			Thread.sleep(100);
		}
		assertTrue(text(), text().startsWith("信息发送失败"));
		key(LEFT_SOFT); // 确定
		key(RIGHT_SOFT); // 返回
		assertTrue(text(), text().startsWith("您还未完成付费"));
		key(LEFT_SOFT); // 退出
		// Quitting after a failed send leaves 1, not the 0 that leave() expects.
		assertEquals(1, SmsCanvas.lastResult);
		frames(1);
		assertSame(game.petState, screen());
		assertEquals(18, game.petState.state);
		assertFalse(GameController.boughtDouble);
		assertTrue(GameController.canRunDialog);
	}

	@Test
	public void theActivationGateDeclinedGoesBackToTheTitle() throws Exception {
		EventDispatcher.dispatch(EventDispatcher.createAction("/elder", null, false));
		for (int i = 0; i < 10 && !GameData.choiceShowing; i++) {
			press(FIRE); // the greeting, up to the choice list
		}
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		press(FIRE); // 继续旅程
		for (int i = 0; i < 10 && GameData.textShowing; i++) {
			press(FIRE); // the elder's word on the full version; then the gate
		}
		assertEquals(0, field(game, GameController.class, "pendingDialog"));
		assertTrue(text(), text().startsWith("点击\"点播\"，激活正版游戏。需发送1条免费指令和3条收费短信，2元/条，合计6元"));
		leave(0);
		assertSame(game.titleState, screen());
		assertEquals(2, game.titleState.state);
		assertFalse(GameController.boughtBasic);
	}

	@Test
	public void paidResultsSetByTheTestGrantWhatTheySayAndTheFlagsSurviveARestart() throws Exception {
		int money = GameData.money;
		// Three of these add money: 100000 + 100000 + 290000.
		int[] types = { 0, 2, 3, 4, 5, 6, 7, 9 };
		for (int i = 0; i < types.length; i++) {
			game.startDialog(types[i]);
			leave(2);
			assertTrue(GameController.canRunDialog);
		}
		assertEquals(money + 100000 + 100000 + 290000, GameData.money);
		assertEquals("螭龙", ((Beast) MonsterData.monsters.elementAt(0)).info.summary);
		assertEquals("雏狐", ((Beast) MonsterData.monsters.elementAt(1)).info.summary);
		assertTrue(GameController.immunityOn); // battle immunity on
		// Cleared so only loadProgress, reading the record store, can set them again.
		GameController.boughtBasic = GameController.boughtDouble = GameController.boughtQuadruple = false;
		GameController.boughtBonus = GameController.unlockedLevel = false;
		GameController.loadProgress();
		GameController.copyFlags();
		assertTrue(GameController.boughtBasic);
		for (int i = 3; i < 7; i++) {
			assertTrue(GameController.flags[i]); // immunity, double exp, four times coins, saving
		}
	}
}
