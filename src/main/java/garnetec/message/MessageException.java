package garnetec.message;

/**
 * Thrown when message handling fails.
 */
public class MessageException extends RuntimeException {
    /**
     * Null when the single-argument constructor is used.
     */
    private byte[] mData;

    public MessageException(String s) {
        super(s);
    }

    /**
     * Returns the data that triggered this exception.
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * Stores the array reference as given, so later changes to it show through getData.
     */
    public MessageException(String s, byte[] data) {
        super(s);
        mData = data;
    }
}
