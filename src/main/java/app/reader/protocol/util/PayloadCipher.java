package app.reader.protocol.util;

/**
 * The reader link cipher. The tree holds no key and no algorithm for it, so data passes unchanged.
 */
public final class PayloadCipher {

    private PayloadCipher() {
    }

    public static byte[] encrypt(byte[] data, boolean enabled) {
        return data;
    }

    public static byte[] decrypt(byte[] data) {
        return data;
    }
}
