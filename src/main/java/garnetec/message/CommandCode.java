package garnetec.message;

import app.reader.util.ByteReader;

/**
 * Command code read from the 3rd byte of a response payload.
 */
public class CommandCode {

    /**
     * The command code.
     */
    public int code;

    /**
     * Create a command code.
     *
     * @param ignored not used.
     * @param code    the command code.
     */
    public CommandCode(final int ignored, final int code) {
        // The first argument is discarded and only code is kept.
        this.code = code;
    }

    /**
     * Parse command code from a payload data.
     * It is assumed to be 3rd byte.
     *
     * @param payload payload data
     * @return command code as unsigned value.
     */
    public static int parseCode(byte[] payload) throws IllegalArgumentException {
        // Payloads shorter than 3 bytes are rejected. The result is the unsigned value 0..255.
        if (payload == null || payload.length < 3)
            throw new IllegalArgumentException("Payload is too short" + ByteReader.bytesToString(payload));
        return ByteReader.toUnsigned(payload[2]);
    }

    /**
     * Returns the command code.
     */
    public int getCode() {
        return this.code;
    }
}
