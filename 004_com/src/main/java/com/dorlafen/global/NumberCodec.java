package com.dorlafen.global;

/**
 * Numbers as big-endian bytes (the high byte first), and the packed short tables of the parsers.
 * This release stores every parser table as an empty string: an empty string gives one empty
 * table, and packed tables are not read.
 */
public final class NumberCodec {
    private NumberCodec() {
    }

    public static short[][] decodeShortTables(String packed) {
        if (packed.length() != 0) {
            throw new IllegalArgumentException("packed parser tables are not read by this release");
        }
        return new short[][] {new short[0]};
    }

    /** Writes the low len bytes of value at pos, the high byte first. */
    public static void putBytes(long value, byte[] buf, int pos, int len) {
        for (int i = len - 1; i >= 0; i--) {
            buf[pos + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void putBytes(int value, byte[] buf, int pos, int len) {
        putBytes(value & 0xffffffffL, buf, pos, len);
    }

    public static long readLong(byte[] data, int pos, int len) {
        long value = 0;
        for (int i = 0; i < len; i++)
            value = (value << 8) | (data[pos + i] & 0xff);
        return value;
    }

    public static int readUnsigned(byte[] data, int pos, int len) {
        return (int) readLong(data, pos, len);
    }

    public static float readFloat(byte[] data, int pos) {
        return Float.intBitsToFloat(readUnsigned(data, pos, 4));
    }
}
