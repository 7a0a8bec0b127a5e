package com.valsalia.global;

/**
 * The empty values that stand for an empty binary or long text value.
 */
public final class NullValues {
    public static final byte[] NULL_BYTES = new byte[0];

    public static final char[] NULL_TEXT = new char[0];

    /** The key a table's row locks are held under when the whole table is locked; known by reference. */
    public static final byte[] HEADER_KEY = new byte[0];

    private NullValues() {
    }
}
