package com.valsalia.cursor;

import java.sql.SQLException;

/**
 * A position over a sequence of rows: -1 before the first, the row count after the last.
 */
public interface Cursor {
    /**
     * The number of rows the cursor runs over.
     */
    int getRowCount();

    int size();

    void reset() throws SQLException;

    boolean move(int rows) throws SQLException;

    byte[] currentBytes() throws SQLException;
}
