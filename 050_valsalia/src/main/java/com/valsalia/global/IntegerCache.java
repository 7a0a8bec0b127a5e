package com.valsalia.global;

/** Boxed ints, the small ones shared. */
public final class IntegerCache {
    private IntegerCache() {
    }

    public static Integer valueOf(int value) {
        return Integer.valueOf(value);
    }
}
