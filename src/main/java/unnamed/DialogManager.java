package unnamed;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Save slots: save writes record 1 of store GameData.recordPrefix + slot in the order
 * Dialog.loadGame reads it, then each persistable in list order.
 */
public final class DialogManager {
	public GameController game;
	public Vector persistables = new Vector();

	public DialogManager(GameController game) {
		this.game = game;
	}

	/**
	 * The title is the date (month.day) and the detail the time (/hour:minute): the slot lists
	 * draw them with the number font, which has only digits, '/', '.', ':' and '%'.
	 */
	public final void save(int slot) {
		RecordWriter w = new RecordWriter(GameData.recordPrefix + slot);
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the + 1: month index 2 is written "03".
		String title = twoDigits(c.get(Calendar.MONTH) + 1) + "." + twoDigits(c.get(Calendar.DAY_OF_MONTH));
		String detail = "/" + twoDigits(c.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(c.get(Calendar.MINUTE));
		w.writeUTF(title);
		w.writeUTF(detail);
		int i;
		// Only the non-zero counts are listed; loadGame resets the rest to zero.
		writeCounts(w, GameData.areaData);
		// Counts 0, 5, 0, 2 are written as 2, then (1, 5) and (3, 2).
		writeCounts(w, GameData.items);
		writeCounts(w, GameData.itemInfos);
		writeCounts(w, GameData.charInfos);
		w.writeInt(GameData.money);
		// One int per stage, in table order; reading needs the same stage count.
		for (i = 0; i < GameData.stages.length; i++) {
			w.writeInt(GameData.stages[i].weight);
		}
		w.writeInt(GameData.variables.size());
		for (Enumeration e = GameData.variables.elements(); e.hasMoreElements();) {
			MusicPlayer v = (MusicPlayer) e.nextElement();
			w.writeUTF(v.name);
			w.writeInt(v.getValue());
		}
		// Fixed boxes write nothing, so the flags only line up if the same boxes are fixed when
		// the save is read.
		for (i = 0; i < GameData.treasureBoxes.length; i++) {
			if (!GameData.treasureBoxes[i].fixed) {
				w.writeBoolean(GameData.treasureBoxes[i].opened);
			}
		}
		for (i = 0; i < persistables.size(); i++) {
			((Persistable) persistables.elementAt(i)).writeState(w);
		}
		byte[] data = w.buffer.toByteArray();
		try {
			// A new store's first added record gets ID 1, which is the record that setRecord and
			// loading use.
			if (w.store.getNumRecords() == 0) {
				w.store.addRecord(data, 0, data.length);
			} else {
				w.store.setRecord(1, data, 0, data.length);
			}
			w.store.closeRecordStore();
			// The slot list changes only after the write succeeds; on failure the slot keeps its
			// old entry.
			GameData.saveSlotExists[slot] = true;
			GameData.saveSlotTitles[slot] = title;
			GameData.saveSlotDetails[slot] = detail;
		} catch (Exception e) {
		}
	}

	private static void writeCounts(RecordWriter w, ItemBase[] table) {
		int n = 0;
		int i;
		for (i = 0; i < table.length; i++) {
			if (table[i].count != 0) {
				n++;
			}
		}
		w.writeInt(n);
		for (i = 0; i < table.length; i++) {
			if (table[i].count != 0) {
				w.writeInt(i);
				w.writeInt(table[i].count);
			}
		}
	}

	private static String twoDigits(int n) {
		return n < 10 ? "0" + n : "" + n;
	}

	/**
	 * Deletes the slot's store and marks the slot empty, as GameData does for a slot it cannot read.
	 */
	public final void resetSlot(int slot) {
		try {
			RecordStore.deleteRecordStore(GameData.recordPrefix + slot);
		} catch (Exception e) {
		}
		GameData.saveSlotExists[slot] = false;
		GameData.saveSlotTitles[slot] = "\u65e0\u8bb0\u5f55";
		GameData.saveSlotDetails[slot] = "";
	}

	/**
	 * The rest point's save: writes the slot and tells the player, as the menu's save does.
	 */
	public final void saveWithMessage(int slot) {
		save(slot);
		GameData.eventQueue.addElement(new Message("存档成功！", true));
	}
}
