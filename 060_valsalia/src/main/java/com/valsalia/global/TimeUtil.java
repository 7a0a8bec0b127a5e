package com.valsalia.global;

/**
 * The clock the file layer stamps its headers with.
 */
public final class TimeUtil {
    private TimeUtil() {
    }

    /** The current time in ms since 1970. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
