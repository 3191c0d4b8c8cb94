package app.payments.cardreader.sdk.util.tlv;

import garnetec.message.MessageException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a run of items made of a one-byte tag, a one-byte length and the value.
 */
public final class TlvParser {

    private TlvParser() {
    }

    /**
     * Throws MessageException when an item runs past the end of the data.
     */
    public static List<TlvItem> parse(byte[] data) {
        List<TlvItem> items = new ArrayList<>();
        int i = 0;
        while (i < data.length) {
            if (i + 2 > data.length || i + 2 + (data[i + 1] & 0xFF) > data.length) {
                throw new MessageException("Truncated TLV item at " + i, data);
            }
            int end = i + 2 + (data[i + 1] & 0xFF);
            items.add(new TlvItem(data[i] & 0xFF, Arrays.copyOfRange(data, i + 2, end)));
            i = end;
        }
        return items;
    }
}
