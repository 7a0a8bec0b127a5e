package com.valsalia.sql;

/**
 * The last element of a fetched row: the record's key bytes and the row's flags (1 deleted, and
 * the updated and inserted bits RowReader asks for).
 */
class RowStatus {
    int flags;

    byte[] recordBytes;

    static boolean hasFlag(RowStatus status, byte flag) {
        return status != null && (status.flags & flag) != 0;
    }
}
