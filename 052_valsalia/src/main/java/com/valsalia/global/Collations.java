package com.valsalia.global;

/**
 * The orders index keys are sorted in, written from the text table's reindex, which sorts its keys
 * with DEFAULT: each is the weight of every byte value (0 to 255), and DEFAULT weighs a byte by
 * its unsigned value, the order the index pages compare keys in.
 */
public final class Collations {
    public static final int[] DEFAULT = new int[256];

    static {
        for (int i = 0; i < DEFAULT.length; i++) {
            DEFAULT[i] = i;
        }
    }

    private Collations() {
    }
}
