package app.ble.reader;

/**
 * Transport for sending and receiving raw bytes
 */
public interface Transport {
    /**
     * Send raw data to the reader
     */
    void send(byte[] data);

    /**
     * Releases all resources once we no longer need the transport
     */
    void cleanup();

    /**
     * Ends the link; releasing resources is left to cleanup.
     */
    void disconnect();

    boolean isConnected();
}
