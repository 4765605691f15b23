/*
 * Writes an object's state to a RecordWriter and reads it back from a stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Persistable {
    void writeState(RecordWriter w);
    void readState(DataInputStream d) throws IOException;
}
