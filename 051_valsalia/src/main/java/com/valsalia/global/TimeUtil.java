package com.valsalia.global;

/**
 * Clock readings.
 */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Milliseconds since the epoch. */
    public static long timestamp() {
        return System.currentTimeMillis();
    }
}
