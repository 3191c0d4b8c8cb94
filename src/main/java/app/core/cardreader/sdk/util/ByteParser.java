package app.core.cardreader.sdk.util;

/**
 * Reads unsigned big-endian numbers: 01 00 10 08 is 0x01001008.
 */
public final class ByteParser {

    private ByteParser() {
    }

    /**
     * Reads the first count bytes, or all of them when there are fewer.
     */
    public static int readInt(byte[] bytes, int count) {
        int value = 0;
        for (int i = 0; i < Math.min(count, bytes.length); i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static long readLong(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
