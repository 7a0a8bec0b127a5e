package com.valsalia.sql;

/**
 * The trailing element of a result row: the row's locator in its table and its status flags
 * (1 deleted, 2 updated, 4 inserted), as CursorResultSet reads and updates them. Written from it
 * (in no file).
 */
class RowStatus {
    protected byte[] locator;
    protected int flags;

    protected static boolean hasFlag(RowStatus status, int flag) {
        return (status.flags & flag) != 0;
    }
}
