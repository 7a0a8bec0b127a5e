package com.valsalia.sql;

/**
 * The last cell of a row a table reads with its key (AbstractTable3.readRow): the row's key and
 * its state as flag bits, 1 deleted, 2 updated, 4 inserted, as ResultSetImpl reads and clears them;
 * a row read while its record is deleted (isReadOnly, the table's deleted-row test) starts with
 * bit 1. Serializable, as ResultSetImpl writes its rows whole. Written from those callers.
 */
class FlaggedBytes implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    protected byte[] data;
    protected int flags;

    protected FlaggedBytes(byte[] data, boolean deleted) {
        this.data = data;
        this.flags = deleted ? 1 : 0;
    }

    protected static boolean hasFlag(FlaggedBytes bytes, byte flag) {
        return (bytes.flags & flag) != 0;
    }
}
