package com.valsalia.bytes;

/**
 * Reads and writes unsigned little-endian numbers of 1 to 8 bytes in a byte array.
 */
public final class LittleEndian {

    private LittleEndian() {
    }

    /** Reads the value of length bytes at offset, least significant byte first. */
    public static int read(byte[] data, int offset, int length) {
        return (int) readLong(data, offset, length);
    }

    public static long readLong(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /** Writes the low length bytes of value at offset, least significant byte first. */
    public static void write(long value, byte[] data, int offset, int length) {
        for (int i = 0; i < length; i++) {
            data[offset + i] = (byte) value;
            value >>= 8;
        }
    }
}
