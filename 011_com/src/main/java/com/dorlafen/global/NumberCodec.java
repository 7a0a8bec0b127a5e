package com.dorlafen.global;

/**
 * Little-endian integers of 1 to 8 bytes inside byte arrays, as the database pages store them.
 */
public final class NumberCodec {
    private NumberCodec() {
    }

    /** len bytes from off, least significant first; 4 bytes give a signed int, fewer an unsigned value. */
    public static int readInt(byte[] bytes, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[off + i] & 0xff);
        }
        return v;
    }

    public static long readLong(byte[] bytes, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[off + i] & 0xff);
        }
        return v;
    }

    public static void writeInt(int value, byte[] bytes, int off, int len) {
        for (int i = 0; i < len; i++) {
            bytes[off + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static void writeLong(long value, byte[] bytes, int off, int len) {
        for (int i = 0; i < len; i++) {
            bytes[off + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static int unsignedByte(byte b) {
        return b & 0xff;
    }
}
