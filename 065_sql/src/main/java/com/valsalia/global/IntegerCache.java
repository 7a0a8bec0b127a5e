package com.valsalia.global;

/**
 * Shared Integer objects for the metadata rows.
 */
public final class IntegerCache {
    private IntegerCache() {
    }

    public static Integer valueOf(int value) {
        return Integer.valueOf(value);
    }
}
