package com.valsalia.global;

/**
 * Shared constant values of the tables.
 */
public final class GlobalConstants {
    /** The lock key that stands for the whole table; no row id is empty, so no row shares it. */
    public static final byte[] TABLE_LOCK_KEY = new byte[0];

    private GlobalConstants() {
    }
}
