package com.valsalia.global;

/**
 * The time the files are stamped with.
 */
public final class Clock {
    private Clock() {
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
