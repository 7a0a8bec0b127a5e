package com.valsalia.data.export.util;

/**
 * State and argument checks: a false condition throws with the given message.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
