package com.valsalia.util;

import java.util.Arrays;

/**
 * Byte forms of the Paradox field values that are neither little-endian words nor big-endian
 * integers.
 */
public final class Bytes {

    private Bytes() {
    }

    /** The size bytes at pos, less the pad bytes that end them. */
    public static byte[] copyTrimmed(byte[] b, int pos, int size, byte pad) {
        int end = pos + size;
        while (end > pos && b[end - 1] == pad)
            end--;
        return Arrays.copyOfRange(b, pos, end);
    }

    /** The bits of value, highest byte first. */
    public static byte[] doubleBytes(double value) {
        long bits = Double.doubleToLongBits(value);
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) bits;
            bits >>>= 8;
        }
        return b;
    }
}
