package com.dorlafen.global;

/**
 * The value ObjectHashMap.acquire puts under a key while its first caller loads the real value.
 * Once the wait period has passed the marker is locked: its setter is taken to have given up, and
 * the next caller puts a marker of its own.
 */
class LockMarker {
    private final long setAt = System.currentTimeMillis();
    private final int waitTimePeriod;

    LockMarker(int waitTimePeriod) {
        this.waitTimePeriod = waitTimePeriod;
    }

    boolean isLocked() {
        return System.currentTimeMillis() - setAt > waitTimePeriod;
    }
}
