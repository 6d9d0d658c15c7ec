package com.pelvavex.photosuit.media;

/**
 * Reads big-endian unsigned values byte by byte from a section, up to its limit.
 */
public final class SectionReader {

    private byte[] data;
    private int limit;
    private int position;

    /**
     * Reads {@code data} from its start up to (not including) index {@code limit}.
     */
    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        position = 0;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedByte() {
        if (position >= limit) {
            throw new IndexOutOfBoundsException("read past the limit " + limit);
        }
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public long readUnsignedInt() {
        return ((long) readUnsignedShort() << 16) | readUnsignedShort();
    }

    public void readBytes(byte[] target, int offset, int length) {
        for (int i = 0; i < length; i++) {
            target[offset + i] = (byte) readUnsignedByte();
        }
    }
}
