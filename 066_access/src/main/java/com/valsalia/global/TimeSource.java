package com.valsalia.global;

/**
 * The clock the driver reads.
 */
public final class TimeSource {
    private TimeSource() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
