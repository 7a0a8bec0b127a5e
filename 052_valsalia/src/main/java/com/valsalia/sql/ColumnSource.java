package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Source of column values and row state.
 */
public interface ColumnSource {
    /**
     * Every method may throw SQLException, including the row-state checks.
     */
    Object getValue(ColumnMeta2 meta, int fieldIndex, String dbroot) throws SQLException;

    boolean isEmpty() throws SQLException;

    boolean isAfterLast() throws SQLException;

    int getRowCount() throws SQLException;
}
