package com.valsalia.rowset;

/**
 * Numbers in index pages, least significant byte first, over a given width of 1 to 4 bytes.
 */
public final class IntCodec {
    private IntCodec() {
    }

    /** Reads length bytes at offset as an unsigned number of that width (4 bytes give an int). */
    public static final int readLE(byte[] buffer, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        }
        return value;
    }

    /** Writes the low length bytes of value at offset. */
    public static final void writeLE(long value, byte[] buffer, int offset, int length) {
        for (int i = 0; i < length; i++) {
            buffer[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    /** Moves length bytes of buffer from one offset to another; the ranges may overlap. */
    public static final void moveBytes(byte[] buffer, int from, int to, int length) {
        System.arraycopy(buffer, from, buffer, to, length);
    }

    /** A page pointer as four bytes, least significant first. */
    public static final byte[] toBytes(int value) {
        byte[] bytes = new byte[4];
        writeLE(value, bytes, 0, 4);
        return bytes;
    }
}
