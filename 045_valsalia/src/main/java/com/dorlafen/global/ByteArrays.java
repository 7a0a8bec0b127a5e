package com.dorlafen.global;

/**
 * Moves and clears within byte arrays.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /** Zeroes count bytes from offset. */
    public static void clear(byte[] array, int offset, int count) {
        java.util.Arrays.fill(array, offset, offset + count, (byte) 0);
    }

    /** Moves count bytes of array from from to to; the ranges may overlap. */
    public static void move(byte[] array, int from, int to, int count) {
        System.arraycopy(array, from, array, to, count);
    }
}
