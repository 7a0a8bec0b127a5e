package com.valsalia.global;

/**
 * Values shared by the drivers.
 */
public final class Constants {
    /**
     * The bytes of a value that gives none.
     */
    public static final byte[] DEFAULT_BYTES = new byte[0];

    private Constants() {
    }
}
