package com.dorlafen.global;

/** Row keys. */
public final class Row {
    private Row() {
    }

    /** The key object of a row number. */
    public static Long valueOf(long key) {
        return Long.valueOf(key);
    }
}
