package com.valsalia.global;

import java.util.Arrays;

/**
 * Byte array helpers of the Paradox files.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    public static void clear(byte[] b) {
        Arrays.fill(b, (byte) 0);
    }

    public static void clear(byte[] b, int off, int len) {
        Arrays.fill(b, off, off + len, (byte) 0);
    }

    /** Copies all of src into dst at dstOff. */
    public static void copyInto(byte[] src, byte[] dst, int dstOff) {
        System.arraycopy(src, 0, dst, dstOff, src.length);
    }

    /** The bytes at off up to the first term byte, reading at most maxLen bytes. */
    public static byte[] readTerminated(byte[] b, int off, int maxLen, byte term) {
        int end = off;
        int limit = Math.min(b.length, off + maxLen);
        while (end < limit && b[end] != term)
            end++;
        return Arrays.copyOfRange(b, off, end);
    }

    /** A new array of newLength bytes holding the count bytes of b that start at from. */
    public static byte[] resize(byte[] b, int from, int count, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(b, from, copy, 0, Math.min(count, newLength));
        return copy;
    }
}
