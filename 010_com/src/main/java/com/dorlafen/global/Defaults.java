package com.dorlafen.global;

/**
 * Values that stand in for malformed data.
 */
public final class Defaults {
    private Defaults() {
    }

    /** The date of a malformed date field: 1900-01-01. */
    public static final java.sql.Date DEFAULT_DATE = java.sql.Date.valueOf("1900-01-01");
}
