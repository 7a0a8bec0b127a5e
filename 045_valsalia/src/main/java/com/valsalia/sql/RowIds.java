package com.valsalia.sql;

/**
 * Row ids as the cursors pass them: base rows have ids of 0 or more, rows inserted into a cached
 * row set and not yet written have the temporary ids it issues, counting down from -1.
 */
public final class RowIds {
    private RowIds() {
    }

    /** Whether id is a temporary id of a pending insert. */
    public static boolean isTemp(long id) {
        return id < 0;
    }

    /** The row id a key object holds (a Long, or any number). */
    public static long toRowId(Object key) {
        return ((Number) key).longValue();
    }

    /** A row's contents as bytes (a ByteRow or its bytes). */
    public static byte[] toBytes(Object row) {
        return ByteRow.toBytes(row);
    }
}
