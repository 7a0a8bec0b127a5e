package com.valsalia.sql;

/**
 * A table of fixed-length records whose readers OverlayRowSet lays pending rows over, as
 * OverlayRowSet reads it; no table of this release is one (the Excel tables key their rows by
 * record number), so OverlayRowSet, which BaseConnection gives only to createResultSetCursor's
 * callers, has none to read.
 */
public interface AbstractTable {
    /** Whether a record holds the key bytes key[off .. off + len). */
    boolean containsKey(byte[] key, int off, int len) throws java.sql.SQLException;

    /** Tells rows of the table's changes until they are handed an overlay. */
    void addChangeListener(OverlayRowSet rows);
}
