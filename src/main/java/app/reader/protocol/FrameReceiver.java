package app.reader.protocol;

/**
 * Interface abstracting methods for message framing implementations.
 *
 * This also allows implementers to define their own strategy in extracting individual
 * messages from what may be a stream of data.
 *
 */

public interface FrameReceiver {

    /**
     * Feeds the message parser with a byte array. This may be a partial message that
     * could require many feed invocation before completing the message or it may be a large buffer
     * that contains several full messages.
     *
     * @param data the received bytes
     */
    void feed(byte[] data);

    /**
     * Resets the message parser.
     */
    void reset();

    //Message queue listener
    interface MessageListener {

        /**
         * Notifies that a message was received.
         *
         * @param message the message that was received.
         */
        void onMessage(byte[] message);
    }
}
