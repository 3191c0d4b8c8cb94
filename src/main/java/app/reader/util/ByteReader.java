package app.reader.util;

import java.util.Locale;

/**
 * Hex and byte helpers of the card-reader stack. Hex is written without separators unless the
 * method says "spaced"; the boolean of the two-argument forms asks for lower case. A null array
 * is written as "null".
 */
public final class ByteReader {

    private ByteReader() {
    }

    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, false);
    }

    public static String toHexString(byte[] bytes, boolean lowerCase) {
        return hex(bytes, "", lowerCase);
    }

    public static String toHex(byte[] bytes) {
        return toHexString(bytes, false);
    }

    public static String toHex(byte[] bytes, boolean lowerCase) {
        return toHexString(bytes, lowerCase);
    }

    public static String toHexSpaced(byte[] bytes, boolean lowerCase) {
        return hex(bytes, " ", lowerCase);
    }

    public static String formatBytes(byte[] bytes, boolean lowerCase) {
        return toHexSpaced(bytes, lowerCase);
    }

    public static String bytesToString(byte[] bytes) {
        return toHexSpaced(bytes, false);
    }

    /**
     * Text form of a field of the quality indicator.
     */
    public static String toText(byte[] bytes) {
        return toHexString(bytes, false);
    }

    /**
     * Parses hex digits in pairs, in either case.
     */
    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    public static byte[] hexToBytes(String hex) {
        return fromHex(hex);
    }

    /**
     * Takes length bytes from index offset of the four bytes of value, most significant first
     * when bigEndian: (0x1234, 2, 2, true) gives 12 34.
     */
    public static byte[] intToBytes(int value, int offset, int length, boolean bigEndian) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int index = offset + i;
            int shift = bigEndian ? 8 * (3 - index) : 8 * index;
            bytes[i] = (byte) (value >> shift);
        }
        return bytes;
    }

    public static int toUnsigned(byte b) {
        return b & 0xFF;
    }

    private static String hex(byte[] bytes, String separator, boolean lowerCase) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(String.format(Locale.ENGLISH, lowerCase ? "%02x" : "%02X", bytes[i] & 0xFF));
        }
        return builder.toString();
    }
}
