package com.valsalia.global;

/**
 * The clock the drivers read.
 */
public final class SystemClock {
    private SystemClock() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * The current time in milliseconds; the argument names the caller's clock and reads the same
     * clock.
     */
    public static long timeMillis(int clock) {
        return System.currentTimeMillis();
    }
}
