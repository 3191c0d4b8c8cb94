/*
 * Parses one raw reader frame into header fields, a payload copy and status words, and throws
 * MessageException when the STX byte, the ETX position or the CRC16 do not match. The constructor
 * does everything in a fixed order: detect a protected frame, unescape unless in a protected
 * session, check STX, read the length, check ETX, read the header bytes, copy the payload, derive
 * the status word and verify the CRC last. checkEtxPosition is also reused by GarneTecDeviceInfo.
 * The boolean getters classify a parsed frame by its module id, command id and status words.
 */
package garnetec.message;

import app.reader.protocol.format.ByteFormat;
import cardreader.util.Crc16;
import app.sdk.common.log.AppLog;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Generic message frame parsed from raw reader bytes, with header fields, payload and CRC check.
 */
public class BaseMessage {
    /**
     * Payload length as read from the header; mPayload has exactly this many bytes.
     */
    private int mLength;
    private int mSequenceNumber;
    /**
     * Byte 4 of an unprotected frame; it stays 0 for protected frames, so every module-based check
     * below is false for them.
     */
    private int mModuleId;
    /**
     * Byte 5 of an unprotected frame; it also stays 0 for protected frames.
     */
    private int mCommandId;
    private Crc16 mCRC16;
    private final byte[] mPayload;
    /**
     * The frame after unescaping, or as received in a protected session, starting with STX.
     */
    private final byte[] mBytes;
    /**
     * Set only for protocol responses (module 0x80, command 0x01); otherwise 0.
     */
    private int mProtocolStatus;
    /**
     * Set only for other frames with more than 3 payload bytes; otherwise 0.
     */
    private int mCommandStatus;
    /**
     * Byte 4 of a protected frame, read in place of the module id.
     */
    private int mRandomServerNumber;
    private final boolean mIsProtectedMessage;

    public BaseMessage(final byte[] bytes, boolean protectedSession) {
        if (bytes == null || bytes.length == 0) {
            throw new MessageException("Empty message");
        }
        // extra bytes covered by the CRC in protected messages
        final int rndVsCmdId;
        // A protected frame carries 5 more bytes before its CRC than an unprotected one:
        // rndVsCmdId adds 1 and trailerCrcOffset adds 4 to the CRC range, matching the +5 in
        // verifyCrc and checkEtxPosition.
        final int trailerCrcOffset;

        // Decided on the bytes as received, before any unescaping.
        mIsProtectedMessage = ByteFormat.isProtectedFrame(bytes, protectedSession);
        if (mIsProtectedMessage) {
            rndVsCmdId = 1;
            trailerCrcOffset = 4;
        } else {
            rndVsCmdId = 0;
            trailerCrcOffset = 0;
        }

        final byte[] unescaped;
        if (protectedSession) {
            // do not unescape protected session messages
            unescaped = bytes;
        } else {
            unescaped = ByteFormat.unescape(bytes);
        }

        mBytes = unescaped;

        if (!hasStx(unescaped))
            throw new MessageException("No STX found.");

        mLength = ByteFormat.readLength(unescaped);
        // Besides matching ETX, this throws an underrun MessageException when the array is too
        // short, which keeps the header reads and the payload copy below in bounds.
        if (!checkEtxPosition(unescaped, mLength, mIsProtectedMessage)) {
            throw new MessageException("Length mismatch. Expected ETX at : 1" + mLength + "2");
        }
        //extract bytes
        mSequenceNumber = ByteFormat.toUnsigned(unescaped[3]);
        // Index 3 is the sequence number in both kinds of frame; index 4 is the random server
        // number in a protected frame and the module id otherwise.
        if (mIsProtectedMessage) {
            mRandomServerNumber = ByteFormat.toUnsigned(unescaped[4]);
        } else {
            mModuleId = ByteFormat.toUnsigned(unescaped[4]);
            mCommandId = ByteFormat.toUnsigned(unescaped[5]);
        }

        mPayload = new byte[mLength];
        // The payload starts at index 4, so in an unprotected frame payload[0] is the module id,
        // payload[1] the command id and payload[2..3] the status word.
        System.arraycopy(unescaped, 4, mPayload, 0, mLength);

        if (isProtocolResponse()) {
            // The status word is big-endian: payload[2]=0xFF and payload[3]=0xF8 give 255*256+248
            // = 0xfff8, the value isProtocolErrorStatus tests.
            mProtocolStatus = (ByteFormat.toUnsigned(mPayload[2]) * 256) + ByteFormat.toUnsigned(mPayload[3]);
        } else if (mLength > 3) {
            mCommandStatus = (ByteFormat.toUnsigned(mPayload[2]) * 256) + ByteFormat.toUnsigned(mPayload[3]);
        }

        //verify crc
        mCRC16 = new Crc16();
        // Covers the bytes after STX up to the stored CRC: 3+mLength bytes from index 1 for an
        // unprotected frame (length, sequence, payload), 8+mLength for a protected one.
        mCRC16.update(unescaped, 1, rndVsCmdId + 3 + mLength + trailerCrcOffset);

        if (!verifyCrc(mCRC16.getValue(), unescaped, mLength, mIsProtectedMessage)) {
            throw new MessageException("CRC16 mismatch");
        }
    }

    /**
     * Read a length value from a byte pair in big endian order. The two highest bits of the first byte are flags
     * and are cleared in place before reading.
     *
     * @param receivedLengthBytes the length as a byte pair in big endian order.
     * @return the length as int.
     */
    public static int readHeaderValue(byte[] receivedLengthBytes) {
        // Clears the two flag bits in the caller's own array, so the input is changed; {0xC0,
        // 0x10} becomes {0x00, 0x10} and yields 16.
        receivedLengthBytes[0] &= ~0x80;
        receivedLengthBytes[0] &= ~0x40;
        return ByteFormat.toUnsigned(receivedLengthBytes[0]) * 256 + ByteFormat.toUnsigned(receivedLengthBytes[1]);
    }

    /**
     * Verify CRC.
     */
    public static boolean verifyCrc(long crc16, byte[] bytes, int length, boolean protectedMessage) {
        // Protected frames have 5 extra bytes before the CRC, so for a length of 10 the CRC sits
        // at index 1+3+15 = 19 instead of 14.
        if (protectedMessage)
            length += 5;

        final int position = 1 + 3 + length;
        final byte[] actualCrcInMessageBytes = new byte[2];

        System.arraycopy(bytes, position, actualCrcInMessageBytes, 0, 2);
        final ByteBuffer buf = ByteBuffer.wrap(actualCrcInMessageBytes);
        // ByteBuffer reads big-endian by default; the mask turns the signed short into 0..65535 so
        // it can equal the computed value.
        int actualCrcInMessage = buf.getShort() & 0xFFFF;

        if (crc16 == actualCrcInMessage) {
            return true;
        } else {
            AppLog.logError("CRC Mismatch: Calculated" +
                    Long.toHexString(crc16) + " Received " + Integer.toHexString(actualCrcInMessage));
            return false;
        }
    }


    public static boolean checkEtxPosition(byte[] bytes, int length, boolean protectedMessage) {
        if (protectedMessage)
            length += 5;

        // ETX follows the two CRC bytes: for an unprotected payload of 10 bytes it is expected at
        // index 1+3+10+2 = 16.
        final int etxPosition = 1 + 3 + length + 2 /*CRC16*/;
        if (etxPosition >= bytes.length)
            throw new MessageException("Message Underrun. Expected ETX position: " + etxPosition + ", message length: " + bytes.length);

        return bytes[etxPosition] == 3; // ETX
    }


    public static boolean hasStx(final byte[] bytes) {
        return bytes[0] == 2; // STX
    }

    public int getCommandId() {
        return mCommandId;
    }

    public int getDataLength() {
        // For a 17-byte frame ending at ETX this gives 13: the sequence byte, 10 payload bytes and
        // 2 CRC bytes.
        return mBytes.length - 1 /*STX*/ - 2 /*length*/ - 1/*ETX*/;
    }

    public int getModuleId() {
        return mModuleId;
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public int getRandomServerNumber() {
        return mRandomServerNumber;
    }

    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    public boolean isOk() {
        // Always false for a protected frame, since its module and command ids stay 0.
        return this.isProtocolResponse() && mProtocolStatus == 0;
    }

    public boolean isModuleReset() {
        return mCommandId == 0 && mModuleId == 0x80;
    }

    public boolean isCardCheckStatus() {
        // Only a module-reset frame (module 0x80, command 0) with status word 0xff25 qualifies.
        return isModuleReset() && (mCommandStatus == 0xff25);
    }

    public boolean isEchoCommand() {
        return mModuleId == 0x02 && mCommandId == 0x9;
    }

    public boolean isProtocolErrorStatus() {
        return this.isProtocolResponse() && mProtocolStatus == 0xfff8;
    }

    public boolean isCommandStatusOk() {
        return mCommandStatus == 0xff4d;
    }

    public boolean getProtectedFlag() {
        return mIsProtectedMessage;
    }

    /**
     * Protocol responses share module 0x80 with module-reset frames and differ only by command
     * 0x01 instead of 0.
     */
    public boolean isProtocolResponse() {
        return mModuleId == 0x80 && mCommandId == 0x01;
    }

    public boolean isAcknowledgement() {
        // An echo frame (module 0x02, command 0x09) counts as an acknowledgement with status
        // 0xfffb or 0xff4d; 0xff4d is also the value isCommandStatusOk accepts.
        return this.isEchoCommand() && (mCommandStatus == 0xfffb || mCommandStatus == 0xff4d);
    }

    public boolean isUnprotectedSession() {
        return !mIsProtectedMessage && mModuleId == 0x81;
    }

    @Override
    public String toString() {
        return "BaseMessage{" +
                "mLength=" + mLength +
                ", mSequenceNumber=" + mSequenceNumber +
                ", mModuleId=" + mModuleId +
                ", mCommandId=" + mCommandId +
                ", mCRC16=" + mCRC16 +
                ", mPayload=" + Arrays.toString(mPayload) +
                ", mBytes=" + Arrays.toString(mBytes) +
                ", mProtocolStatus=" + mProtocolStatus +
                ", mCommandStatus=" + mCommandStatus +
                ", mRandomServerNumber=" + mRandomServerNumber +
                ", mIsProtectedMessage=" + mIsProtectedMessage +
                '}';
    }
}
