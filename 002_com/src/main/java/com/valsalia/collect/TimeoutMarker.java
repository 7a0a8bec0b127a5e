package com.valsalia.collect;

/**
 * Holds a cache key while one thread loads its value; others wait up to timeout ms for it.
 */
public class TimeoutMarker {
    public final int timeout;

    public TimeoutMarker(int timeout) {
        this.timeout = timeout;
    }
}
