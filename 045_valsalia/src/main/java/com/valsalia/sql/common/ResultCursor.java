package com.valsalia.sql.common;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A result that can be positioned on any of its rows and hand over that row, as a result made of
 * other results (ConcatResultSet) reads its parts.
 */
public interface ResultCursor extends Serializable {
    void setType(int type) throws SQLException;

    /** The columns as the result describes them. */
    ColumnMeta[] getColumnMeta();

    /** The columns by which values are read. */
    ColumnMeta[] getColumns();

    void close() throws SQLException;

    /** The number of rows (exact, or as far as known). */
    int countRows(boolean exact) throws SQLException;

    /** Moves to the 1-based row, from the end where negative. */
    boolean absolute(int row) throws SQLException;

    /** The values of the current row. */
    Object[] fetchRow() throws SQLException;

    /** The table the rows come from, or null. */
    String getSourceName();
}
