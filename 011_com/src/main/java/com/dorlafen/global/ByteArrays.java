package com.dorlafen.global;

/**
 * Shared empty arrays and moves inside one byte array. The empty arrays double as markers: a
 * trimmed value that comes back as one of them held nothing but padding.
 */
public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];
    /** What a new empty stored file is given. */
    public static final byte[] DEFAULT_CONTENT = EMPTY;

    private ByteArrays() {
    }

    /** Moves len bytes of the array from position from to position to; the ranges may overlap. */
    public static void shift(byte[] bytes, int from, int to, int len) {
        System.arraycopy(bytes, from, bytes, to, len);
    }
}
