package com.valsalia.global;

/**
 * Little-endian numbers in byte arrays: n bytes (1 to 8) at an offset. An int of fewer than 4
 * bytes reads unsigned.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static int getInt(byte[] data, int off, int n) {
        int v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (data[off + i] & 0xff);
        }
        return v;
    }

    public static int readInt(byte[] data, int off, int n) {
        return getInt(data, off, n);
    }

    public static long getLong(byte[] data, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) {
            v = (v << 8) | (data[off + i] & 0xff);
        }
        return v;
    }

    public static void putInt(int value, byte[] data, int off, int n) {
        for (int i = 0; i < n; i++) {
            data[off + i] = (byte) (value >>> (i << 3));
        }
    }

    public static void writeInt(int value, byte[] data, int off, int n) {
        putInt(value, data, off, n);
    }

    public static void setInt(int value, byte[] data, int off, int n) {
        putInt(value, data, off, n);
    }

    public static void putLong(long value, byte[] data, int off, int n) {
        for (int i = 0; i < n; i++) {
            data[off + i] = (byte) (value >>> (i << 3));
        }
    }

    public static short unsigned(byte b) {
        return (short) (b & 0xff);
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    /** The four little-endian bytes of an int. */
    /** The four bytes of a row or page number, most significant first, as row ids hold them. */
    public static byte[] toBytes(int value) {
        return RowidBytes.encode(value);
    }

    /** Each byte as the char of the same unsigned value. */
    public static char[] toChars(byte[] data) {
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            chars[i] = (char) (data[i] & 0xff);
        }
        return chars;
    }
}
