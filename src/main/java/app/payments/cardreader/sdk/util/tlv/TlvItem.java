/*
 * Pairs a tag with its value bytes. The array is stored and returned as given, so later changes to
 * it show through getValue.
 */
package app.payments.cardreader.sdk.util.tlv;

/**
 * One tag-length-value item.
 */
public class TlvItem {
    private final int tag;
    private final byte[] value;

    public TlvItem(int tag, byte[] value) {
        this.tag = tag;
        this.value = value;
    }

    public int getTag() {
        return tag;
    }

    public byte[] getValue() {
        return value;
    }
}
