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
}
