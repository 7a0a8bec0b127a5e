package com.valsalia.global;

/**
 * Shared constants. The built-in cipher key (DEFAULT_KEY, used when a file names no key) is not in
 * this build: it is empty, and the ciphers refuse an empty key.
 */
public final class Constants {
    public static final byte[] DEFAULT_KEY = new byte[0];

    /** No row numbers (TableIndex.findAll when a value is in no row). */
    public static final int[] NO_ROWS = new int[0];
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static final char[] EMPTY_CHARS = new char[0];
    public static final Integer ZERO = Integer.valueOf(0);
    public static final Integer ONE = Integer.valueOf(1);
    /**
     * The prefix Expression.evaluateOp gives a LIKE pattern that starts with a wildcard: the empty
     * text, which every value starts with, so an index range over it takes every key.
     */
    public static final String MATCH_ALL = "";
    /**
     * The row bytes of record 0, the table header, which ExpressionBinder2 locks and releases to
     * lock a whole table (TableBase.lockRowid takes record 0 for the table).
     */
    public static final byte[] DEFAULT_STAMP = new byte[4];

    /**
     * The columns an INSERT gives back as generated keys where the statement asks for them
     * without naming any: the row id, slot -1 (the GENERATED_KEY column DatabaseStatement shows).
     */
    public static final int[] DEFAULT_KEY_COLUMNS = { -1 };

    /** The bookmark lengths of a row that keeps none, as an index's entries (IndexedCursor). */
    public static final int[] DEFAULT_OFFSETS = new int[0];

    private Constants() {
    }
}
