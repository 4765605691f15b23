/*
 * An actor that reads a position and a text after its base data and, when triggered, opens an NPC
 * dialog at that position.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 对话事件触发器
 */
public final class DialogTrigger extends Actor {
    private String text;
    private int x;
    private int y;

    public final void readFrom(DataInputStream in) throws IOException {
        super.readFrom(in);
        // Read order must match the stream: first the base actor fields, then two signed bytes for
        // x and y, then a UTF string.
        this.x = in.readByte();
        this.y = in.readByte();
        this.text = in.readUTF();
    }

    public final void trigger() {
        Dialog.showNpcDialog(null, x, y, 'D' + this.text);
    }
}
