package app.sdk.device.cardreader.protocol.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Splits data into chunks of at most a given size: 45 bytes by 20 give 20, 20 and 5.
 */
public final class Chunker {

    private Chunker() {
    }

    public static List<byte[]> split(byte[] data, int size) {
        List<byte[]> chunks = new ArrayList<>();
        for (int start = 0; start < data.length; start += size) {
            chunks.add(Arrays.copyOfRange(data, start, Math.min(data.length, start + size)));
        }
        return chunks;
    }
}
