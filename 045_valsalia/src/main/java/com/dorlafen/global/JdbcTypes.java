package com.dorlafen.global;

/**
 * Shared empty values; callers test for them by identity.
 */
public final class JdbcTypes {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];
    /** The update count 1, as statements that change one thing return it. */
    public static final Integer ONE = Integer.valueOf(1);
    /** What a property write answers when the value has no such property. */
    public static final Object INVALID = new Object();

    private JdbcTypes() {
    }
}
