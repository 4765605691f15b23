package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Runs a script when the cutscene reaches its step.
 */
public final class ScriptTrigger extends Actor {
    private String script;

    /**
     * The base fields come first, then the script's resource path as UTF.
     */
    public final void readFrom(DataInputStream in) throws IOException {
        // The base record must be read first so the stream stands at the script path.
        super.readFrom(in);
        script = in.readUTF();
    }

    public final void trigger() {
        EventDispatcher.dispatch(EventDispatcher.createAction(script, null, false));
    }
}
