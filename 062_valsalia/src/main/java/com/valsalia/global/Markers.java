package com.valsalia.global;

/**
 * Sentinel results: SUCCESS for a statement that ran and has no update count or result set,
 * UNDEFINED for a value path that leads nowhere. Callers compare them by identity.
 */
public final class Markers {
    public static final Object SUCCESS = new Object();
    public static final Object UNDEFINED = new Object();

    private Markers() {
    }
}
