package com.valsalia.global;

/**
 * Byte array comparisons, searches and copies used on file buffers and row values.
 */
public class ByteArrays {
    /**
     * Compares len bytes of buffer from offset with the first len bytes of other, unsigned:
     * 0 when they are the same, else the difference of the first bytes that differ.
     */
    public static int compare(byte[] buffer, int offset, int len, byte[] other) {
        for (int i = 0; i < len; i++) {
            int d = (buffer[offset + i] & 0xff) - (other[i] & 0xff);
            if (d != 0) return d;
        }
        return 0;
    }

    /** A new array of the len bytes of buffer from offset. */
    public static byte[] subArray(byte[] buffer, int offset, int len) {
        byte[] b = new byte[len];
        System.arraycopy(buffer, offset, b, 0, len);
        return b;
    }

    /** A copy of the array, or null for null. */
    public static byte[] copy(byte[] b) {
        return b == null ? null : b.clone();
    }

    /** Copies len bytes of src from srcOffset into dest at destOffset. */
    public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int len) {
        System.arraycopy(src, srcOffset, dest, destOffset, len);
    }

    /** A new array of newLength bytes that begins with the len bytes of buffer from offset. */
    public static byte[] resize(byte[] buffer, int offset, int len, int newLength) {
        byte[] b = new byte[newLength];
        System.arraycopy(buffer, offset, b, 0, Math.min(len, newLength));
        return b;
    }

    /** The first position, within len bytes of buffer from offset, where pattern stands whole; or -1. */
    public static int indexOf(byte[] buffer, int offset, int len, byte[] pattern) {
        int last = offset + len - pattern.length;
        for (int i = offset; i <= last; i++) {
            if (compare(buffer, i, pattern.length, pattern) == 0) return i;
        }
        return -1;
    }

    /** A new array of the len ints of values from offset. */
    public static int[] slice(int[] values, int offset, int len) {
        int[] b = new int[len];
        System.arraycopy(values, offset, b, 0, len);
        return b;
    }

    /** The first position of an item equal to value, or -1. */
    public static int indexOf(Object[] items, Object value) {
        for (int i = 0; i < items.length; i++) {
            if (value == null ? items[i] == null : value.equals(items[i])) return i;
        }
        return -1;
    }

    /** True when both hold the same bytes (or both are null). */
    public static boolean contentEquals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
