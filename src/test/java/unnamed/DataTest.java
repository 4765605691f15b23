/*
 * Checks Beast's level, damage, effect and HP rules on standalone beasts. The random rolls are
 * fixed through roll, so each damage figure and critical flag is exact.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Beast's rules as the battle and pet screens call them.
 */
public class DataTest extends GameTestBase {

	private static Beast beast(String summary, int level) {
		Beast b = new Beast(ElementUtil.findElement(summary), 0);
		b.setLevel(level);
		return b;
	}

	/**
	 * Scans MagicTable for a skill with this name; an unknown name fails the test with the name as
	 * its message instead of returning null.
	 */
	private static MagicData skill(String name) {
		for (int i = 0; i < MagicTable.magics.length; i++) {
			if (MagicTable.magics[i].name.equals(name)) {
				return MagicTable.magics[i];
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void experienceRaisesTheLevelAndCarriesTheRest() {
		Beast fox = beast("火狐", 1);
		fox.adjustHp(-10);
		// This is exactly the experience for levels 1 and 2 plus 5, so there are two level-ups
		// with 5 left over. The 10 HP lost before must be restored, and max HP at level 3 is the
		// base plus two growths.
		fox.gainExp(ExpTable.required[0] + ExpTable.required[1] + 5);
		assertEquals(3, fox.level);
		assertEquals(5, fox.exp);
		assertEquals(fox.maxHp(), fox.hp);
		assertEquals(fox.info.maxHp + 2 * fox.info.hpGrowth, fox.maxHp());
		// No level beyond the table.
		fox.setLevel(ExpTable.required.length);
		// At the table's last level, even a huge gain must not raise the level further.
		fox.gainExp(1000000);
		assertEquals(ExpTable.required.length, fox.level);
	}

	@Test
	public void damageUsesTheSkillAndCriticalEffect() {
		Beast fox = beast("火狐", 1);
		// An elemental skill scales the spell attack, a plain one the attack.
		roll(100); // over any crit rate
		assertEquals(16, fox.calcDamage(skill("火球")));
		assertEquals(12, fox.calcDamage(skill("撞击")));
		assertFalse(fox.critical);
		roll(0); // under the fox's crit rate
		// The critical 撞击 deals 18 against a plain 12, one and a half times. The always-critical
		// 火球 below deals 24 against 16, the same ratio.
		assertEquals(18, fox.calcDamage(skill("撞击")));
		assertTrue(fox.critical);
		// Effect 0 makes every hit critical.
		roll(100);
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
		// The poison is held as the second entry of rewards, after the guard.
		IntPair poison = (IntPair) turtle.rewards.elementAt(1);
		assertEquals(2, poison.value);
		assertEquals(2, poison.level);
		// HP stays within 0..maxHp.
		turtle.adjustHp(-1000);
		assertEquals(0, turtle.hp);
		turtle.adjustHp(1000);
		assertEquals(turtle.maxHp(), turtle.hp);
		// rest clears every active effect.
		turtle.rest();
		assertEquals(0, turtle.rewards.size());
	}
}
