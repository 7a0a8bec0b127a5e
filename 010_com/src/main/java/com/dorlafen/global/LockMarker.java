package com.dorlafen.global;

/**
 * Holds a cache key while its owner works on it; others wait until it is gone. TIMEOUT is how
 * long the owner meant to hold it.
 */
public class LockMarker {
    public final int timeout;
    public final long since = System.currentTimeMillis();

    public LockMarker(int timeout) {
        this.timeout = timeout;
    }
}
