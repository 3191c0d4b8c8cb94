/*
 * Decodes a card status reply from a raw frame: bytes 6 and 7 give the response status and byte 8
 * holds card bit flags. All values are read once in the constructor. Only chip-card availability
 * and status-ok have getters; the other results show up only in toString.
 */
package garnetec.message;

import app.reader.protocol.format.ByteFormat;
import app.reader.util.ByteReader;

public class CardStatus {
    private boolean mResponseStatusOk;
    private boolean mChipCardAvailable;
    private boolean mMagneticStripeSource;
    private boolean mChipSource;
    private boolean mTrack1Available;
    private boolean mTrack2Available;
    private boolean mTrack3Available;
    private boolean mCardMute;
    /**
     * Bit masks for byte 8; a flag is true when its bit is set.
     */
    private int mCardAvailableMask = (1 << 0); /*                    0x1 */
    private int mTrack3AvailableMask = (1 << 2); /*    0x4 */
    private int mTrack2AvailableMask = (1 << 3); /*    0x8 */
    private int mTrack1AvailableMask = (1 << 4); /*   0x10 */
    private int mChipSourceMask = (1 << 6); /*             0x40 */
    private int mMagneticStripeSourceMask = (1 << 7); /*   0x80 */


    /**
     * msg must hold at least 9 bytes, or the index reads throw. In a frame laid out as BaseMessage
     * parses it, indices 6 and 7 are payload[2] and payload[3], the status word.
     */
    public CardStatus(final byte[] msg) {
        String logR = "CardStatus: ";
        String bytesString = "Byte.6+7: " + ByteReader.formatBytes(new byte[] {
                msg[6],msg[7]
            }, false);

        logR += bytesString;

        if (msg[6] == 0 && msg[7] == 0) {
            mResponseStatusOk = true;
        } else mResponseStatusOk = false;

        // Status 0xFF 0xD5 marks a mute card; toUnsigned is needed because these raw bytes are
        // negative in Java.
        if (ByteFormat.toUnsigned(msg[6]) == 0xff && ByteFormat.toUnsigned(msg[7]) == 0xd5) {
            mCardMute = true;
        } else mCardMute = false;

        // A byte 8 of 0x41 sets chip card available and chip source but not magnetic stripe; sign
        // extension of a byte such as 0x80 does not change the masked bit.
        mChipCardAvailable = ((msg[8] & mCardAvailableMask) == mCardAvailableMask);
        mChipSource = ((msg[8] & mChipSourceMask) == mChipSourceMask);
        mMagneticStripeSource = ((msg[8] & mMagneticStripeSourceMask) == mMagneticStripeSourceMask);

    }

    public boolean getChipCardAvailable() {
        return mChipCardAvailable;
    }

    public boolean getResponseStatusOk() {
        return mResponseStatusOk;
    }

    @Override
    public String toString() {
        return "CardStatus{" +
                "mResponseStatusOk=" + mResponseStatusOk +
                ", mChipCardAvailable=" + mChipCardAvailable +
                ", mMagneticStripeSource=" + mMagneticStripeSource +
                ", mChipSource=" + mChipSource +
                ", mTrack1Available=" + mTrack1Available +
                ", mTrack2Available=" + mTrack2Available +
                ", mTrack3Available=" + mTrack3Available +
                ", mCardMute=" + mCardMute +
                ", mCardAvailableMask=" + mCardAvailableMask +
                ", mTrack3AvailableMask=" + mTrack3AvailableMask +
                ", mTrack2AvailableMask=" + mTrack2AvailableMask +
                ", mTrack1AvailableMask=" + mTrack1AvailableMask +
                ", mChipSourceMask=" + mChipSourceMask +
                ", mMagneticStripeSourceMask=" + mMagneticStripeSourceMask +
                '}';
    }
}
