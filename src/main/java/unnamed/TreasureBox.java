package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A box on a map that gives count of the named item once. Whether it is opened is saved,
 * except for fixed boxes.
 */
public final class TreasureBox {
	public String item;
	public int count;
	public boolean fixed;
	/** Whether it has been opened. */
	public boolean opened;

	/**
	 * Record: item name, count, fixed.
	 */
	public final void readFrom(DataInputStream dis) throws IOException {
		// opened is not in the record; reading leaves it as it was.
		item = dis.readUTF();
		count = dis.readInt();
		fixed = dis.readBoolean();
	}

	public final void setOpened(boolean opened) {
		this.opened = opened;
	}
}
