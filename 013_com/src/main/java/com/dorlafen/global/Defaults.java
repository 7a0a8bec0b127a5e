package com.dorlafen.global;

/**
 * Shared constant values.
 */
public final class Defaults {
    public static final byte[] EMPTY_BYTES = new byte[0];
    /** The lengths of the keys an index sort keeps besides the record number: none. */
    public static final int[] KEY_LENGTHS = new int[0];

    private Defaults() {
    }
}
