package com.dorlafen.global;

/**
 * The drivers' clock.
 */
public final class Clock {
    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /** The time in msecs, whatever the precision asked for. */
    public static long nowMillis(int precision) {
        return System.currentTimeMillis();
    }
}
