package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleTest extends PartyTestBase {
	@Test
	public void exploreTutorial() throws Exception {
		CommandHandler.addPet("火狐", 5);
		MainScreen.gameStarted = true;
		roll(100);
		Action a = new Action();
		a.parse("cmd|2|1|火狐|5|水龟|3|0|0");
		new CommandHandler().handle(a);
		int last = -1; int step = -1;
		for (int i = 0; i < 3000 && screen() == game.menuState; i++) {
			frames(1);
			if (game.menuState.state != last || step != BattleScreen.tutorialStep) {
				last = game.menuState.state; step = BattleScreen.tutorialStep;
				System.out.println("frame " + i + " state " + last + " step " + step + " msg " + GameData.fortuneUsed);
			}
			if (i % 20 == 0) press(FIRE);
		}
		System.out.println(screen() + " " + MainScreen.gameStarted + " " + GameData.mapInfos[0].count);
	}

	@Test
	public void exploreLose() throws Exception {
		Beast b = pet("火狐", 1);
		b.hp = 1;
		roll(50);
		Dialog.setViewport(game.worldState, 2, 3, 0, 0);
		int last = -1;
		for (int i = 0; i < 400; i++) {
			frames(1);
			if (game.menuState.state != last) {
				last = game.menuState.state;
				System.out.println("frame " + i + " state " + last + " msg " + GameData.fortuneUsed + " canRun " + GameController.canRunDialog);
			}
			if (last == 2 && i > 20 && i < 40) { press(FIRE); press(FIRE); }
			if (!GameController.canRunDialog) { decline(); System.out.println("declined " + SmsCanvas.lastResult); }
		}
		System.out.println(screen() + " " + game.worldState.map.mapName + " " + game.worldState.getMainHero().x / 16+ " " + messages());
	}
}
