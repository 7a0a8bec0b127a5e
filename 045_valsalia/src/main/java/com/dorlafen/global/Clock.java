package com.dorlafen.global;

/**
 * The time the engine reads, in milliseconds since the epoch.
 */
public final class Clock {
    private Clock() {
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
