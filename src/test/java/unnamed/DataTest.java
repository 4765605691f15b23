package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/**
 * The tables GameData and MonsterData load from the shipped files, and Beast's rules as the
 * battle and pet screens call them.
 */
public class DataTest extends GameTestBase {

	private static Beast beast(String summary, int level) {
		Beast b = new Beast(ElementUtil.findElement(summary), 0);
		b.setLevel(level);
		return b;
	}

	private static MagicData skill(String name) {
		for (int i = 0; i < MagicTable.magics.length; i++) {
			if (MagicTable.magics[i].name.equals(name)) {
				return MagicTable.magics[i];
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void tablesLoadFromTheShippedFiles() {
		String[] items = {"捕兽袋", "高级捕兽袋", "进化石", "伤药", "还魂丹", "灵芝", "回灵露", "大伤药"};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], GameData.mapInfos[i].name);
		}
		assertEquals("灌灌羽毛", GameData.itemInfos[0].name);
		assertEquals(1, GameData.charInfos.length);
		assertEquals(1, GameData.areaData.length);
		assertEquals("伤药", GameData.treasureBoxes[0].item);
		assertEquals("F_01", GameData.textEntries[1].text);
		assertEquals(3, GameData.stages.length);
		boolean[] targetTypes = new boolean[4];
		for (int i = 0; i < MagicTable.magics.length; i++) {
			targetTypes[MagicTable.magics[i].targetType] = true;
		}
		assertTrue(targetTypes[0] && targetTypes[1] && targetTypes[2] && targetTypes[3]);
		for (int i = 0; i < ElementUtil.elements.length; i++) {
			assertEquals(i, ElementUtil.elements[i].typeId);
			assertTrue(ElementUtil.elements[i].stats[2] != -1 && ElementUtil.elements[i].stats[3] != -1);
		}
		// The starter evolves at level 5 with one stone.
		PetInfo fox = ElementUtil.findElement("火狐");
		assertSame(ElementUtil.elements[1], ElementUtil.findElement(fox.soundName));
		assertEquals(5, fox.rarity);
		assertEquals(1, fox.level);
		MapMonster field = MapData2.monsters[0];
		assertEquals("field.map", field.name);
		assertEquals("town.map", field.mapId);
		assertTrue(field.types.length > 0);
	}

	@Test
	public void experienceRaisesTheLevelAndCarriesTheRest() {
		Beast fox = beast("火狐", 1);
		fox.adjustHp(-10);
		fox.gainExp(ExpTable.required[0] + ExpTable.required[1] + 5);
		assertEquals(3, fox.level);
		assertEquals(5, fox.exp);
		assertEquals(fox.maxHp(), fox.hp);
		assertEquals(fox.info.maxHp + 2 * fox.info.hpGrowth, fox.maxHp());
		// No level beyond the table.
		fox.setLevel(ExpTable.required.length);
		fox.gainExp(1000000);
		assertEquals(ExpTable.required.length, fox.level);
	}

	@Test
	public void damageUsesTheSkillAndCriticalEffect() {
		Beast fox = beast("火狐", 1);
		// An elemental skill scales the spell attack, a plain one the attack.
		int dmg = fox.calcDamage(skill("火球"));
		assertEquals(fox.critical ? 24 : 16, dmg);
		dmg = fox.calcDamage(skill("撞击"));
		assertEquals(fox.critical ? 18 : 12, dmg);
		// Effect 0 makes every hit critical.
		fox.applyMagic(0, 0, 1, "无");
		assertEquals(24, fox.calcDamage(skill("火球")));
		assertTrue(fox.critical);
	}

	@Test
	public void skillEffectsLandAsBattleScreenAppliesThem() {
		Beast turtle = new Beast(ElementUtil.findElement("水龟"), 1);
		assertFalse(turtle.isResisted());
		MagicData guard = skill("护体");
		turtle.applyMagic(guard.power, guard.levelBonus, guard.duration, "无");
		assertTrue(turtle.isResisted());
		MagicData bite = skill("毒牙");
		turtle.applyMagic(bite.power, bite.levelBonus, bite.duration, "火");
		IntPair poison = (IntPair) turtle.rewards.elementAt(1);
		assertEquals(2, poison.value);
		assertEquals(2, poison.level);
		// HP stays within 0..maxHp.
		turtle.adjustHp(-1000);
		assertEquals(0, turtle.hp);
		turtle.adjustHp(1000);
		assertEquals(turtle.maxHp(), turtle.hp);
		turtle.rest();
		assertEquals(0, turtle.rewards.size());
	}

	@Test
	public void itemsApplyAndAreUsedUp() {
		Beast fox = beast("火狐", 1);
		Item potion = GameData.mapInfos[3];
		potion.setCount(2);
		fox.adjustHp(-30);
		fox.useItem(potion);
		assertEquals(fox.maxHp(), fox.hp);
		assertEquals(1, potion.count);
		// Skill uses come back up to their cap only.
		Item dew = GameData.mapInfos[6];
		dew.setCount(1);
		fox.skillCounts[2] = 0;
		fox.useItem(dew);
		assertEquals(5, fox.skillCounts[2]);
		assertEquals(fox.skillPoints[3], fox.skillCounts[3]);
		assertEquals(0, dew.count);
		Item pill = GameData.mapInfos[4];
		pill.setCount(1);
		fox.hp = 0;
		fox.useItem(pill);
		assertEquals(fox.maxHp(), fox.hp);
	}

	@Test
	public void partySurvivesTheSaveRecord() throws Exception {
		MonsterData.monsters.removeAllElements();
		MonsterData.reserves.removeAllElements();
		Beast fox = beast("火狐", 4);
		fox.exp = 7;
		fox.skillCounts[2] = 3;
		fox.adjustHp(-5);
		MonsterData.monsters.addElement(fox);
		MonsterData.reserves.addElement(beast("水龟", 2));
		RecordWriter w = new RecordWriter("datatest");
		new MonsterData().writeState(w);
		new MonsterData().readState(new DataInputStream(new ByteArrayInputStream(w.buffer.toByteArray())));
		Beast back = (Beast) MonsterData.monsters.elementAt(0);
		assertSame(fox.info, back.info);
		assertEquals(4, back.level);
		assertEquals(7, back.exp);
		assertEquals(fox.hp, back.hp);
		assertEquals(3, back.skillCounts[2]);
		assertEquals("水龟", ((Beast) MonsterData.reserves.elementAt(0)).info.summary);
		MonsterData.monsters.removeAllElements();
		MonsterData.reserves.removeAllElements();
	}
}
