package com.dorlafen.global;

/**
 * Shared empty and default values.
 */
public final class Constants {
    private Constants() {
    }

    public static final byte[] EMPTY = new byte[0];
    public static final byte[] EMPTY_BYTES = EMPTY;
    public static final byte[] EMPTY_BINARY = EMPTY;
    public static final byte[] DEFAULT_BYTES = EMPTY;
    public static final int[] INT_EMPTY = new int[0];
    public static final int[] INTS = INT_EMPTY;
    /** One space, the value of a blank text field. */
    public static final byte[] SPACE_BYTES = {' '};
    /** The index key shared by null text values. */
    public static final byte[] NULL_STRING_KEY = new byte[0];
}
