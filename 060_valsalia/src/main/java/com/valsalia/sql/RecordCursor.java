/*
 * Declares a record cursor: field values by column and position, row stepping and validity checks,
 * and a row count.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RecordCursor {
    public Object getFieldValue(Column column, int position, String identifier) throws SQLException;

    public boolean hasNextRow() throws SQLException ;

    public boolean isRowValid() throws SQLException;

    public int getRowCount() throws SQLException;
}
