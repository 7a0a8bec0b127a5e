package com.valsalia.collection;

import java.sql.SQLException;

/**
 * A cursor over rows kept by position (0 to size()-1): moves before the first, after the last or
 * by a distance, and gives the current row's bytes and row id.
 */
public interface RowCursor {
    int size();

    void beforeFirst() throws SQLException;

    void afterLast() throws SQLException;

    /** 1-based; 0 before the first row. */
    int getRowNumber() throws SQLException;

    /** false when the move leaves the rows. */
    boolean move(int distance) throws SQLException;

    byte[] getCurrentBytes() throws SQLException;

    int getCurrentRowId() throws SQLException;
}
