/*
 * Runs scripted commands against the pet lists and the game controller. handle reads a command
 * number from the action and dispatches to one of five actions: adding a pet, removing a pet by
 * summary, starting a wild battle, resting every pet and saving, or changing the game state. Pets
 * live in two shared vectors, MonsterData.monsters (the party, filled up to three) and
 * MonsterData.reserves, and commands 0, 1 and 3 act on them.
 */
package unnamed;

/**
 * 指令执行与分发中心。
 *
 * <p>根据指令编号执行对应的游戏逻辑。
 */
public final class CommandHandler implements CommandListener {
    
    /**
     * Builds a pet at the given level from the info found by name. It joins the party while the
     * party holds fewer than three pets, so with three already there the new pet goes to the
     * reserves.
     */
    public static void addPet(String name, int level) {
		PetInfo monsterData = ElementUtil.findElement(name);
		Beast monster = new Beast(monsterData, 0);
		monster.setLevel(level);
		if (MonsterData.monsters.size() < 3) {
			MonsterData.monsters.addElement(monster);
		} else {
			MonsterData.reserves.addElement(monster);
		}
	}
    
    public final void handle(Action action) {
		int cmdId = action.getInt(0);
		System.out.println("cmdId=" + cmdId);
		// Command numbers other than 0 to 4 match no case and do nothing.
		switch (cmdId) {
		case 0:
			String monsterName = action.getString(0);
			int lv = action.getInt(1);
			addPet(monsterName, lv);
			break;
		case 1: {
			String monsterName2 = action.getString(0);
			Beast monster;
            int i;
			// Only the first party pet whose summary matches is removed, and its index is reported
			// to MonsterData after the removal. The reserve loop below then removes its own first
			// match, so up to two pets can go.
			for (i = 0; i < MonsterData.monsters.size(); i++) {
    			monster = (Beast) MonsterData.monsters.elementAt(i);
				if (monster.info.summary.equals(monsterName2)) {
					MonsterData.monsters.removeElement(monster);
					MonsterData.partyPetRemoved(i);
					break;
				}
			}
			for (i = 0; i < MonsterData.reserves.size(); i++) {
				monster = (Beast) MonsterData.reserves
						.elementAt(i);
				if (monster.info.summary.equals(monsterName2)) {
					MonsterData.reserves.removeElement(monster);
					break;
				}
			}
			break;
		}
		case 2:
			// Argument layout, traced for two monsters: strings 0 and 1 name them and string 2
			// names the background. Ints 2 and 3 are their levels, and ints 4, 5 and 6 are the
			// flee, capture and critical-hit flags.
			int monstersCount = action.getInt(1);
			int[] typeIds = new int[monstersCount];
			int[] levels = new int[monstersCount];
			for (int i = 0; i < monstersCount; i++) {
				levels[i] = action.getInt(i + 2);
				typeIds[i] = ElementUtil.findElement(
						action.getString(i)).typeId;
			}
			String bgImageName = action.getString(monstersCount);
			int bgImageId = ElementUtil.findElement(bgImageName).typeId;
			int canFlee = action.getInt(monstersCount + 2);
			int canCapture = action.getInt(monstersCount + 3);
			int canCriticalHit = action.getInt(monstersCount + 4);
			GameController.instance.battleState.startWildBattle(typeIds,
					levels, bgImageId, canFlee, canCapture, canCriticalHit);

			GameController.instance.setGameState(10, 1);
			break;
		case 3:
			for (int i = 0; i < MonsterData.monsters.size(); i++) {
				Beast monster = (Beast) MonsterData.monsters
						.elementAt(i);
				monster.rest();
			}
			for (int i = 0; i < MonsterData.reserves.size(); i++) {
				Beast monster = (Beast) MonsterData.reserves
						.elementAt(i);
				monster.rest();
			}
			GameController.instance.dialogManager.saveWithMessage(0);
			break;
		case 4:
			GameController.instance.setGameState(11, -1);
			break;
		}
	}
}
