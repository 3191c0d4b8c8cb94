package app.ble.reader;

/**
 * For the BLE transport, onTransportFailed and onDisconnected always follow cleanup, and only one
 * of them is ever delivered.
 */
public interface TransportListener {
    /**
     * Called when the transport is ready and can receive commands.
     */
    void onTransportReady();
    /**
     * Called if the transport fails to connect.
     */
    void onTransportFailed();
    /**
     * Called when the transport disconnects.
     */
    void onDisconnected();
    /**
     * Called on BLE bond completion
     */
    void onBonded();
    /**
     * Called on BLE bonding started
     */
    void onBondingStarted();
    /**
     * Called when a message has been received.
     */
    void onMessage(byte[] data);
    /**
     * Called when the transport has finished writing the last chunk to the device.
     */
    void onWriteComplete();
}
