package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

/**
 * Buffers values with a DataOutputStream and reads from a record store; errors are silently
 * ignored.
 */
public final class RecordWriter {
	/**
	 * This field is static, so every RecordWriter shares the name last set by a constructor.
	 */
	static String recordName;
	RecordStore store;
	DataOutputStream output;
	ByteArrayOutputStream buffer;

	public RecordWriter(String name) {
		store = null;
		recordName = name;
		try {
			store = RecordStore.openRecordStore(recordName, true);
		}catch(Exception e){}
		buffer = new ByteArrayOutputStream();
		output = new DataOutputStream(buffer);
	}

	public final void writeInt(int value) {
		try {
			output.writeInt(value);
		} catch (IOException e) {
		}
	}

	public final void writeByte(byte value) {
		try {
			output.writeByte((int) value);
		} catch (IOException e) {
		}
	}

	public final void writeBoolean(boolean value) {
		try {
			output.writeBoolean(value);
		} catch (IOException e) {
		}
	}

	public final void writeUTF(String str) {
		try {
			output.writeUTF(str);
		} catch (IOException e) {
		}
	}

	/**
	 * Reads record 1 only, from the store the constructor opened, and closes it; returns null if
	 * the store has no such record or could not be opened.
	 */
	public final byte[] readRecord() {
		byte bd[] = null;
		try {
			bd = store.getRecord(1);
		} catch (Exception e) {
		}
		try {
			store.closeRecordStore();
		} catch (Exception e) {
		}
		return bd;
	}
}
