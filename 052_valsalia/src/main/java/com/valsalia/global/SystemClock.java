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
}
