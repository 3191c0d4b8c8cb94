/*
 * A packet that carries a raw byte payload along with its command type and result callback.
 * toString prints the type and the payload as hex for logging.
 */
package app.ble.packet;

import app.reader.model.ReaderCommand;
import app.reader.protocol.ResultCallback;
import app.reader.util.ByteReader;

public class BytesPacket extends Packet {
    private final byte[] data;

    public BytesPacket(ReaderCommand type, byte[] data, ResultCallback listener) {
        super(type, listener);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" //
                + "Type=" + type //
                + ", Command=" + ByteReader.toHexString(getData()) //
                + "}";
    }
}
