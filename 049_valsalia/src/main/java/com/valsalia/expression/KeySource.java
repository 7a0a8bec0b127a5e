package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Index entries in key order, read by position: the key bytes and the record number of each.
 * BTreeNode.dumpAll rebuilds an index tree from one (SortedFileBuilder, which the tables and
 * IndexLoader fill when they reindex). Written from BTreeNode.
 */
public interface KeySource {
    /** How many entries there are. */
    int size();

    /** A size hint for buffers that collect one record per entry. */
    int capacity();

    /** Copies entry i's key into key, from its start. */
    void readKey(int i, byte[] key) throws SQLException;

    /** Writes entry i's record number into entry at 0, four bytes, high byte first. */
    void readEntry(int i, byte[] entry) throws SQLException;
}
