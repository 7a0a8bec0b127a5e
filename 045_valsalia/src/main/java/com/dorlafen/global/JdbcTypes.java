package com.dorlafen.global;

/**
 * Shared empty values; callers test for them by identity.
 */
public final class JdbcTypes {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];

    private JdbcTypes() {
    }
}
