package com.valsalia.collect;

/** Lookups in int arrays. */
public final class IntArrays {
    private IntArrays() {
    }

    /** 1 when the array holds the value, 0 when it doesn't. */
    public static int locate(int[] values, int value) {
        if (values != null)
            for (int v : values)
                if (v == value)
                    return 1;
        return 0;
    }

    /** The bit at the position of a bit set kept in ints, 32 to an int: 1 or 0. */
    public static int bitAt(int[] bits, int position) {
        int word = position >>> 5;
        return bits == null || word >= bits.length ? 0 : (bits[word] >>> (position & 31)) & 1;
    }
}
