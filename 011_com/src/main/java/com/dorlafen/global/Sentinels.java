package com.dorlafen.global;

/**
 * Marker objects that methods return in place of a value: END after the last element of an
 * IndexedList, MISSING and NOT_FOUND for an absent entry, TIMEOUT when a wait ran out.
 */
public final class Sentinels {
    public static final Object END = new Object();
    public static final Object MISSING = new Object();
    public static final Object NOT_FOUND = new Object();
    public static final Object TIMEOUT = new Object();

    private Sentinels() {
    }
}
