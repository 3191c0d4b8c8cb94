package cardreader.util;

/**
 * CRC-16/CCITT (polynomial 0x1021, start value 0xFFFF) of the reader frames.
 */
public class Crc16 {
    private int value = 0xFFFF;

    public void update(byte[] bytes, int offset, int count) {
        for (int i = offset; i < offset + count; i++) {
            value ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                value = (value & 0x8000) != 0 ? (value << 1) ^ 0x1021 : value << 1;
            }
            value &= 0xFFFF;
        }
    }

    public long getValue() {
        return value;
    }

    /**
     * The CRC as two bytes, most significant first.
     */
    public byte[] getChecksum() {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
