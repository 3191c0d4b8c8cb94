package app.core.cardreader.sdk.connection.util;

/**
 * One part of a dotted version: the unsigned decimal value of a byte, 0x10 is "16".
 */
public final class ByteFormatter {

    private ByteFormatter() {
    }

    public static String format(byte value) {
        return Integer.toString(value & 0xFF);
    }
}
