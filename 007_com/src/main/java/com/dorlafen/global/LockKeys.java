package com.dorlafen.global;

/** Keys of the locks of a table other than its rows. */
public final class LockKeys {
    private LockKeys() {
    }

    /** The lock of the whole table (its header). */
    public static final Object TABLE_HEADER = new Object() {
        public String toString() {
            return "TABLE_HEADER";
        }
    };
}
