/*
 * A byte packet built with a null type, null data and a null callback, exposing an integer status.
 */
package app.ble.packet;

public class StatusPacket extends BytesPacket {
    private int status;

    protected StatusPacket() {
        super(null, null, null);
    }

    public int getStatus() {
        return status;
    }
}
