package com.valsalia.expr;

import java.sql.SQLException;

/**
 * Sorted index entries that an index tree is built from in one pass (missing from the first
 * commit; written from IndexNode.bulkLoad, which reads it): how many it may hold and holds, and
 * entry i's key and its whole entry, copied into the caller's buffers.
 */
public interface RecordSource {
    int capacity();

    int size();

    void readKey(int i, byte[] key) throws SQLException;

    void readEntry(int i, byte[] entry) throws SQLException;
}
