package com.valsalia.global;

/**
 * Hands out boxed Integers, shared for the values the JDK caches.
 */
public final class IntegerCache {

    private IntegerCache() {
    }

    public static Integer valueOf(int value) {
        return Integer.valueOf(value);
    }
}
