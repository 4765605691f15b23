package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A named counter the scripts find by name (Dialog.findItemByName searches these first); its count
 * is saved.
 */
public final class AreaData extends ItemBase {
	public AreaData(int id) {
		super(id, "", "", 0);
	}

	/**
	 * Record: name and description.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		// Only the name and description are read; the count is not in this record and is saved
		// separately.
		name = dis.readUTF();
		description = dis.readUTF();
	}
}
