package com.valsalia.cursor;

import java.sql.SQLException;

/**
 * A cursor over the row ids of a result: its position (before the first, on a row, after the
 * last), the row id and key bytes where it stands, and the number of ids (see ValueCursor).
 */
public interface RowCursor {
    void beforeFirst() throws SQLException;

    void afterLast() throws SQLException;

    /** The 1-based position, 0 before the first id. */
    long getRow() throws SQLException;

    /** Moves OFFSET ids on (back when negative); false when that leaves the ids. */
    boolean move(long offset) throws SQLException;

    byte[] getBytes() throws SQLException;

    long getValue() throws SQLException;

    long getCount();
}
