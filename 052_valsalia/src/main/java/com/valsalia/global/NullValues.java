package com.valsalia.global;

/**
 * The empty values that stand for an empty binary or long text value.
 */
public final class NullValues {
    public static final byte[] NULL_BYTES = new byte[0];

    public static final char[] NULL_TEXT = new char[0];

    private NullValues() {
    }
}
