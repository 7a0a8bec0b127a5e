package com.valsalia.bytes;

/**
 * Little-endian numbers of 1 to 8 bytes inside byte arrays, as the Paradox files store them.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static short toUnsigned(byte b) {
        return (short) (b & 0xff);
    }

    public static long readLong(byte[] b, int off, int len) {
        long v = 0;
        for (int i = len - 1; i >= 0; i--)
            v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    public static int readInt(byte[] b, int off, int len) {
        return (int) readLong(b, off, len);
    }

    /** Stores the low len bytes of value at b[off], lowest byte first. */
    public static void writeNumber(long value, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++)
            b[off + i] = (byte) (value >>> (8 * i));
    }
}
