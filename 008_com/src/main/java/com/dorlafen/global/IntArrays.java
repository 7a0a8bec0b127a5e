package com.dorlafen.global;

/**
 * Lookups in int arrays.
 */
public final class IntArrays {
    private IntArrays() {
    }

    /** 1 when value is one of values, else 0. */
    public static int lookup(int[] values, long value) {
        for (int v : values) {
            if (v == value) {
                return 1;
            }
        }
        return 0;
    }

    /** The bit at the given index of words (bit i lives in word i>>>5): 1 or 0. */
    public static int getBit(int[] words, long bit) {
        return (words[(int) (bit >>> 5)] >>> (int) (bit & 31)) & 1;
    }
}
