/*
 * A byte packet whose type is always LoadFile, plus a boolean that isEncrypted hands back
 * unchanged.
 */
package app.ble.packet;

import app.reader.model.ReaderCommand;
import app.reader.protocol.ResultCallback;

public class FlaggedPacket extends BytesPacket {
    private final boolean flag;

    public FlaggedPacket(byte[] data, boolean flag, ResultCallback listener) {
        super(ReaderCommand.LoadFile, data, listener);
        this.flag = flag;
    }

    public boolean isEncrypted() {
        return flag;
    }
}
