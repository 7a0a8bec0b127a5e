package com.valsalia.rowset;

import java.sql.SQLException;

/**
 * A position among a count of rows (a cursor over an index's entries): the row count, the
 * one-based current row, the record number it stands on and its key, as the result sets' matches(position)
 * read them.
 */
public interface RowPosition {
    int rowCount();

    int getRow() throws SQLException;

    int getCurrentRecordNumber() throws SQLException;

    /** The current entry's key, as seekTo(key) takes it back. */
    byte[] getCurrentKey() throws SQLException;
}
