package com.valsalia.global;

/**
 * What index keys are built and sorted with by default.
 */
public final class IndexDefaults {
    /** The weight each byte sorts by: its unsigned value, so keys sort as plain bytes. */
    public static final int[] sortLevels = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            sortLevels[i] = i;
        }
    }

    private IndexDefaults() {
    }
}
