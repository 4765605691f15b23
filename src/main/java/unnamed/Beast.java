package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One monster of a species (PetInfo) at a level: its HP, experience, skill uses and the status
 * effects on it.
 */
public final class Beast {
	public PetInfo info;
	public int hp;
	public int level;
	public int exp;
	/**
	 * Status effects as IntPairs: value is the kind (0 sure critical hits, 1 guard, 2 to 4 lose HP
	 * each turn), level the turns left.
	 */
	public Vector rewards = new Vector();
	/** Uses left of the skill in each slot. */
	public int[] skillCounts = new int[4];
	/** The most uses of each slot; a rest refills skillCounts to these. */
	public int[] skillPoints = new int[4];
	/** Whether the last calcDamage was a critical hit. */
	public boolean critical;
	/** The animation action: 0 faces left (the player's side), 1 faces right (the enemy's). */
	private int side;
	private Animation animation;

	/**
	 * A level 1 beast with full HP and every skill's uses (MagicData.mpCost) full.
	 */
	public Beast(PetInfo info, int side) {
		this.info = info;
		this.side = side;
		// A slot whose species stat is -1 has no skill, so its uses and cap stay 0.
		for (int i = 0; i < 4; i++) {
			if (info.stats[i] != -1) {
				skillPoints[i] = MagicTable.magics[info.stats[i]].mpCost;
			}
			skillCounts[i] = skillPoints[i];
		}
		setLevel(1);
	}

	/**
	 * Sets the level and fills HP to the new maximum.
	 */
	public final void setLevel(int level) {
		this.level = level;
		hp = maxHp();
	}

	public final int maxHp() {
		// Growth is linear: maxHp 50 with hpGrowth 5 gives 50 + 4 * 5 = 70 at level 5.
		return info.maxHp + (level - 1) * info.hpGrowth;
	}

	public final int speed() {
		return info.speed + (level - 1) * info.speedGrowth;
	}

	/**
	 * Each time exp reaches ExpTable.required for the level, that much is used up and the level
	 * rises, up to the table's last level.
	 */
	public final void gainExp(int amount) {
		exp += amount;
		// required[level - 1] is the exp needed to leave the current level. With {10, 20, 30} at
		// level 1, a gain of 35 reaches level 3 with 5 exp left. At the last level exp just keeps
		// growing.
		while (level < ExpTable.required.length && exp >= ExpTable.required[level - 1]) {
			exp -= ExpTable.required[level - 1];
			// Each level-up refills HP through setLevel.
			setLevel(level + 1);
			GameData.eventQueue.addElement(new Message(info.summary + "升级！", true));
		}
	}

	/**
	 * Adds amount (negative for damage), keeping hp within 0..maxHp().
	 */
	public final void adjustHp(int amount) {
		hp += amount;
		if (hp < 0) {
			hp = 0;
		} else if (hp > maxHp()) {
			hp = maxHp();
		}
	}

	/**
	 * Applies the item's effects and uses one up.
	 */
	public final void useItem(Item item) {
		adjustHp(item.hpRestore);
		// Any reviveHp fills HP fully, on top of the hpRestore already added.
		if (item.reviveHp > 0) {
			hp = maxHp();
		}
		for (int i = 0; i < 4; i++) {
			skillCounts[i] += item.mpRestore;
			// mpRestore is added to every slot and capped at the slot's most, and any reviveMp
			// fills all slots. Empty slots have a cap of 0, so they stay at 0.
			if (item.reviveMp > 0 || skillCounts[i] > skillPoints[i]) {
				skillCounts[i] = skillPoints[i];
			}
		}
		item.consume(1);
	}

	/**
	 * Adds a status effect of the given kind lasting turns turns.
	 */
	public final void applyMagic(int kind, int amount, int turns, String element) {
		rewards.addElement(new IntPair(kind, amount, turns, element));
	}

	/**
	 * The skill's value in percent of the attack, or of the spell attack for an elemental skill; a
	 * critical hit (crit rate, or sure under effect 0) deals half again. At least 1.
	 */
	public final int calcDamage(MagicData magic) {
		int attack;
		// Element "无" uses the attack stat; every other element uses the spell attack.
		if (magic.element.equals("无")) {
			attack = info.baseAttack + (level - 1) * info.attackGrowth;
		} else {
			attack = info.baseSpellAttack + (level - 1) * info.spellAttackGrowth;
		}
		// This is integer math: attack 40 and value 150 give 60, and a critical hit makes it 90.
		int damage = attack * magic.value / 100;
		// Set on every call, so it reflects only the latest damage. The || skips the roll when
		// effect 0 applies.
		critical = hasEffect(0) || GameUtil.rollPercent(info.critRate, 100);
		if (critical) {
			damage = damage * 3 / 2;
		}
		return damage < 1 ? 1 : damage;
	}

	/**
	 * True while a guard effect (kind 1) lasts.
	 */
	public final boolean isResisted() {
		return hasEffect(1);
	}

	private boolean hasEffect(int kind) {
		for (int i = 0; i < rewards.size(); i++) {
			if (((IntPair) rewards.elementAt(i)).value == kind) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws the species' animation ("/" + info.name), loaded on first use.
	 */
	public final void draw(Graphics g, int x, int y) {
		if (animation == null) {
			animation = new Animation("/" + info.name);
		}
		// This loops for ever. play keeps the running action, so calling it on every draw does not
		// restart it.
		animation.play(side, -1);
		animation.draw(g, x, y);
	}

	public final void release() {
		if (animation != null) {
			animation.release();
			animation = null;
		}
	}

	/**
	 * Full HP and skill uses, no status effects.
	 */
	public final void rest() {
		hp = maxHp();
		for (int i = 0; i < 4; i++) {
			skillCounts[i] = skillPoints[i];
		}
		rewards.removeAllElements();
	}

	/**
	 * Level, exp, hp, then uses and cap of each slot; readFrom mirrors it.
	 */
	public final void writeTo(RecordWriter w) {
		// The field order is the save format, so writeTo and readFrom must change together. Status
		// effects are not saved.
		w.writeInt(level);
		w.writeInt(exp);
		w.writeInt(hp);
		for (int i = 0; i < 4; i++) {
			w.writeInt(skillCounts[i]);
			w.writeInt(skillPoints[i]);
		}
	}

	public final void readFrom(DataInputStream d) throws IOException {
		level = d.readInt();
		exp = d.readInt();
		hp = d.readInt();
		for (int i = 0; i < 4; i++) {
			skillCounts[i] = d.readInt();
			skillPoints[i] = d.readInt();
		}
	}
}
