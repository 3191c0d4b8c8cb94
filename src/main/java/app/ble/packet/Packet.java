package app.ble.packet;

import app.reader.model.ReaderCommand;
import app.reader.protocol.ResultCallback;

/**
 * Pairs a reader command with the callback for its result; both are fixed once built.
 */
public class Packet {
    public final ReaderCommand type;
    public final ResultCallback payload;

    public Packet(ReaderCommand type, ResultCallback listener) {
        this.type = type;
        this.payload = listener;
    }

    public ResultCallback getCallback() {
        return payload;
    }

    public ReaderCommand getType() {
        return type;
    }
}
