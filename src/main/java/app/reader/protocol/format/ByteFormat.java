package app.reader.protocol.format;

import cardreader.util.Crc16;
import garnetec.message.BaseMessage;
import garnetec.message.MessageException;

import java.util.Arrays;

/**
 * Frame layout of the reader protocol: STX, two length bytes, the sequence number, the payload,
 * CRC16 and ETX. The top bit of the length field marks a protected frame, which carries a random
 * number byte before the payload and a four-byte trailer CRC after it. A command is built as its
 * length field followed by its payload; framing inserts the sequence number after the length.
 */
public final class ByteFormat {
    private static final byte STX = 2;
    private static final byte ETX = 3;
    private static final byte DLE = 0x10;

    private ByteFormat() {
    }

    /**
     * Frames a command (length field, then payload) with the given sequence number.
     */
    public static byte[] frame(byte[] command, int sequence) {
        byte[] body = new byte[command.length + 1];
        System.arraycopy(command, 0, body, 0, 2);
        body[2] = (byte) sequence;
        System.arraycopy(command, 2, body, 3, command.length - 2);
        Crc16 crc = new Crc16();
        crc.update(body, 0, body.length);
        return concat(concat(new byte[]{STX}, body), concat(crc.getChecksum(), new byte[]{ETX}));
    }

    /**
     * Frames a command whose third byte holds the place of the sequence number.
     */
    public static byte[] withSequence(byte[] command, int sequence) {
        return frame(concat(Arrays.copyOf(command, 2), Arrays.copyOfRange(command, 3, command.length)), sequence);
    }

    public static boolean isProtectedFrame(byte[] bytes, boolean protectedSession) {
        return protectedSession && bytes.length > 1 && (bytes[1] & 0x80) != 0;
    }

    /**
     * The payload length, with the flag bits of the length field cleared.
     */
    public static int readLength(byte[] bytes) {
        return BaseMessage.readHeaderValue(new byte[]{bytes[1], bytes[2]});
    }

    /**
     * Like readLength, but throws MessageException until a frame start and its length are there.
     */
    public static int parseLength(byte[] buffer) {
        if (buffer.length < 3 || buffer[0] != STX) {
            throw new MessageException("No frame header", buffer);
        }
        return readLength(buffer);
    }

    /**
     * STX, length and sequence number, plus the random number byte of a protected frame.
     */
    public static int headerLength(byte[] buffer) {
        return isProtectedFrame(buffer, true) ? 5 : 4;
    }

    /**
     * Whether the frame carries the four-byte trailer CRC of protected frames.
     */
    public static boolean hasCrc(byte[] buffer, boolean protectedSession) {
        return isProtectedFrame(buffer, protectedSession);
    }

    /**
     * The frame alone, without any bytes the link added after its ETX.
     */
    public static byte[] toResultPayload(byte[] data) {
        int size = readLength(data) + headerLength(data) + 3 + (hasCrc(data, true) ? 4 : 0);
        return data.length > size ? Arrays.copyOf(data, size) : data;
    }

    public static byte[] payloadBytes(byte[] frame) {
        return Arrays.copyOfRange(frame, 4, 4 + readLength(frame));
    }

    public static byte[] statusBytes(byte value) {
        return new byte[]{value};
    }

    /**
     * A response whose two status bytes (after module and command id) are zero.
     */
    public static boolean isSuccess(byte[] frame) {
        return frame != null && frame.length > 7 && frame[6] == 0 && frame[7] == 0;
    }

    /**
     * Undoes byte stuffing: a DLE byte (0x10) takes the byte after it literally.
     */
    public static byte[] unescape(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        int n = 0;
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == DLE && i + 1 < bytes.length) {
                i++;
            }
            out[n++] = bytes[i];
        }
        return Arrays.copyOf(out, n);
    }

    public static byte[] toLengthBytes(int length) {
        return new byte[]{(byte) (length >> 8), (byte) length};
    }

    public static byte[] concat(byte[] first, byte[] second) {
        byte[] joined = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, joined, first.length, second.length);
        return joined;
    }

    public static int toUnsigned(byte value) {
        return value & 0xFF;
    }

    public static int unsignedByte(byte value) {
        return toUnsigned(value);
    }
}
