package com.dorlafen.global;

/**
 * Keys that stand for no single row.
 */
public final class Markers {
    private Markers() {
    }

    /** The key of a lock on the whole table (its header). */
    public static final Object NULL_KEY = new Object() {
        @Override
        public String toString() {
            return "header";
        }
    };
}
