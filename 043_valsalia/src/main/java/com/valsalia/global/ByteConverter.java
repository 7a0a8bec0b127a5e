package com.valsalia.global;

/**
 * Little-endian conversions between ints and bytes.
 */
public final class ByteConverter {

    private ByteConverter() {
    }

    /** Stores the low len bytes of value at b[off], lowest byte first. */
    public static void putInt(int value, byte[] b, int off, int len) {
        for (int i = 0; i < len; i++)
            b[off + i] = (byte) (value >>> (8 * i));
    }

    public static int toInt(byte[] b) {
        int v = 0;
        for (int i = Math.min(4, b.length) - 1; i >= 0; i--)
            v = (v << 8) | (b[i] & 0xff);
        return v;
    }

    public static byte[] toBytes(int value) {
        byte[] b = new byte[4];
        putInt(value, b, 0, 4);
        return b;
    }
}
