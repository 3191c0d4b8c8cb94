/*
 * A base packet that pairs a reader command type with the callback that gets its result. Both are
 * public final fields and also have getters.
 */
package app.ble.packet;

import app.reader.model.ReaderCommand;
import app.reader.protocol.ResultCallback;

public class Packet {
    public final ReaderCommand type;
    public final ResultCallback callback;

    public Packet(ReaderCommand type, ResultCallback listener) {
        this.type = type;
        this.callback = listener;
    }

    public ResultCallback getCallback() {
        return callback;
    }

    public ReaderCommand getType() {
        return type;
    }
}
