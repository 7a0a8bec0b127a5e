package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Row access shared by result sets; AbstractRowSet answers false to both null checks by
 * default.
 */
public interface RowReader {
    Object getValue(ColumnInfo metaData, int columnIndex, String dateFormat) throws SQLException;

    boolean isNull() throws SQLException;

    boolean wasNull() throws SQLException;

    int getRowCount() throws SQLException;
}
