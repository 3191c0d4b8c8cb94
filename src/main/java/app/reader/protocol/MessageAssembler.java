package app.reader.protocol;

import app.reader.protocol.format.ByteFormat;
import garnetec.message.MessageException;
import app.reader.util.ByteReader;

import java.util.Arrays;

/**
 * A length-based message assembler with associated {@link MessageListener} that is used
 * to delivered pre assembled messages.
 */
public class MessageAssembler implements FrameReceiver {
    public MessageListener listener;
    public byte[] buffer;

    /**
     * Starting with an empty buffer means drainMessages never sees a null buffer.
     */
    public MessageAssembler(MessageListener listener) {
        this.listener = listener;
        reset();
    }

    /***
     * This method will check the buffer, try to extract messages out and if successful notify the
     * listener for each complete message.
     */
    private void drainMessages() {
        String msg = "Bytes in Cache: (" + buffer.length + ")" + ByteReader.toHexString(buffer);
        // Check if any complete message is present.
        int messageLength = 0;
        if (buffer.length == 0) {
            return;
        }
        try {
            // If the length cannot be parsed, the exception is swallowed and messageLength stays
            // 0. The bytes then wait in the buffer for a later feed.
            messageLength = ByteFormat.parseLength(buffer);
        } catch (MessageException e) {
            msg = "Could not determine message length - " + e.getMessage();
        }
        if (messageLength > 0) {
            int totalLength = messageLength;
            // Frame size is the payload length plus the header length plus 3, plus 4 more when a
            // CRC is present. For example, payload 10 with header 2 and a CRC gives 10+2+3+4 = 19.
            totalLength += ByteFormat.headerLength(buffer) + 3;
            if (ByteFormat.hasCrc(buffer, true)) {
                // CRC bytes
                totalLength += 4;
            }
            msg = String.format("Message length parsed, expecting %s bytes", totalLength);
            // An incomplete frame stays in the buffer untouched until enough bytes arrive.
            if (totalLength > 0 && buffer.length >= totalLength) {
                // Complete message received, send it to message listener.
                byte[] oneMessage = Arrays.copyOf(buffer, totalLength);
                buffer = Arrays.copyOfRange(buffer, totalLength, buffer.length);
                msg = String.format("Message complete, sending: %s Remaining bytes: %s", ByteReader.toHexString(oneMessage), ByteReader.toHexString(buffer));
                // The listener runs on the feeding thread, inside the synchronized feed, before
                // any later frame in the buffer is delivered.
                listener.onMessage(oneMessage);

                // Recursively search for more messages
                drainMessages();
            }
        }
    }

    /**
     * Appends the data, then delivers every complete frame. Leftover bytes carry over to the next
     * call.
     */
    @Override
    public synchronized void feed(byte[] data) {
        // Add data to buffer
        buffer = ByteFormat.concat(buffer, data);
        drainMessages();
    }

    @Override
    public void reset() {
        buffer = new byte[0];
    }
}
