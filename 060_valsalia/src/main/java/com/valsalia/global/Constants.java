package com.valsalia.global;

/**
 * Shared constant values.
 */
public class Constants {
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** An empty long text value (LONGVARCHAR values are char arrays). */
    public static final char[] EMPTY_TEXT = new char[0];

    /** The zero that an operator gives for an operand combined with itself, as in x ~ x. */
    public static final Integer NULL_CONSTANT = Integer.valueOf(0);
}
