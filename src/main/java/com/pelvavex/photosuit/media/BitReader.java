package com.pelvavex.photosuit.media;

/**
 * Reads values of up to 32 bits, most significant bit first, from a section up to its limit.
 */
public final class BitReader {

    private byte[] data;
    private int limitBits;
    private int bitPosition;

    /**
     * Reads {@code data} from its start up to (not including) byte {@code limit}.
     */
    public void reset(byte[] data, int limit) {
        this.data = data;
        limitBits = limit * 8;
        bitPosition = 0;
    }

    public void skipBits(int count) {
        bitPosition += count;
    }

    /**
     * Returns the next {@code count} bits (at most 32); 32 bits may come back negative.
     */
    public int readBits(int count) {
        if (bitPosition + count > limitBits) {
            throw new IndexOutOfBoundsException("read past the limit " + limitBits / 8);
        }
        int value = 0;
        for (int i = 0; i < count; i++, bitPosition++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
        }
        return value;
    }
}
