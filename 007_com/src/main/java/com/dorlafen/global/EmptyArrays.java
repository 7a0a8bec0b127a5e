package com.dorlafen.global;

/** Shared empty arrays. */
public final class EmptyArrays {
    private EmptyArrays() {
    }

    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final byte[] BYTES = EMPTY_BYTES;
    public static final byte[] EMPTY = EMPTY_BYTES;
    /** The empty value of a binary column. */
    public static final byte[] BINARY = EMPTY_BYTES;
    public static final int[] EMPTY_INTS = new int[0];
    public static final int[] INTS = EMPTY_INTS;
}
