package com.valsalia.global;

/**
 * Shared constant values.
 */
public class Constants {
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** An empty long text value (LONGVARCHAR values are char arrays). */
    public static final char[] EMPTY_TEXT = new char[0];
}
