package com.valsalia.sql.text;

import java.sql.SQLException;

/**
 * The indexes a text table keeps in memory beside its index files, as FixedWidthTextTable updates them
 * when records are inserted, updated, removed and the table is emptied (memoryIndex). Written
 * from those calls (in no file); nothing in this release builds a memory index, so FixedWidthTextTable's
 * field stays null and the updates it guards are skipped.
 */
interface MemoryIndex {
    void insert(int record, byte[] data, int offset, int length, int contextId, String encoding)
            throws SQLException;

    void remove(int record, byte[] data, int offset, int length, int contextId, String encoding)
            throws SQLException;

    void update(int record, byte[] oldData, int oldOffset, int oldLength, byte[] newData, int newOffset,
            int newLength, int contextId, String encoding) throws SQLException;

    /** The indexes over any of the columns. */
    Object select(FixedWidthTextTable table, int[] columns, boolean onFile) throws SQLException;

    void updateSelected(Object indexes, int record, byte[] oldData, int oldOffset, int oldLength, byte[] newData,
            int newOffset, int newLength, int contextId, String encoding) throws SQLException;

    /** Drops every entry, as the table is emptied. */
    void reset() throws SQLException;
}
