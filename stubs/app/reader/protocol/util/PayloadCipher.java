// Stand-in for the reader link cipher: its keys live in the reader and no key material is in the tree, so data passes unchanged.
package app.reader.protocol.util;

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
