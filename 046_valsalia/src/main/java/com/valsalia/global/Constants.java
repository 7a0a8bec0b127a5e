package com.valsalia.global;

/**
 * Shared constant values.
 */
public class Constants {
    /** The empty byte array, for byte fields that hold nothing. */
    public static final byte[] DEFAULT_BYTES = new byte[0];
}
