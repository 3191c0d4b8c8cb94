package app.reader.protocol;

import java.io.ByteArrayOutputStream;

/**
 * A delimiter based data assembler with associated {@link MessageListener} that is used
 * to delivered pre assembled messages.
 */
public class DelimiterFrameAssembler implements FrameReceiver {

    /**
     * Bytes collected since the last delivered message.
     */
    private ByteArrayOutputStream buffer;
    private MessageListener listener;
    private boolean pendingDelimiter;

    public DelimiterFrameAssembler(MessageListener listener) {
        this.listener = listener;
        buffer = new ByteArrayOutputStream();
    }

    @Override
    public void feed(byte[] data) {
        // Collect bytes until two consecutive stop bytes (14) end a message
        for (int i = 0; i < data.length; i++) {
            buffer.write(data[i]);

            // Stop bytes are written before this check, so each message ends with its two stop
            // bytes. With three stop bytes in a row, the second ends the message and the third
            // starts a new pair.
            if (data[i] == 14) {
                if (pendingDelimiter) {
                    pendingDelimiter = false;
                    byte[] message = buffer.toByteArray();
                    buffer.reset();
                    listener.onMessage(message);
                } else {
                    // The previous character wasn't a stop byte, this could be the first one
                    pendingDelimiter = true;
                }
            } else {
                // Any other byte cancels a single pending stop byte.
                pendingDelimiter = false;
            }
        }
    }

    @Override
    public void reset() {
        // Clears the collected bytes only. pendingDelimiter keeps its value.
        if(buffer != null) {
            buffer.reset();
        }
    }


}
