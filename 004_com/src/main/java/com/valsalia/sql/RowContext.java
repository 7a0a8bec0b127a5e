package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One record of a table held apart from its cursors, as the indexes evaluate their key and FOR
 * expressions on it.
 */
public class RowContext {
    private final TableFile table;
    private RowBuffer row;
    private ColumnMeta[] columns;

    public RowContext(TableFile table) {
        this.table = table;
    }

    /** Takes length bytes of buffer from offset as record recno. */
    public void load(int recno, byte[] buffer, int offset, int length) {
        if (row == null || row.data.length != length) {
            row = new RowBuffer(length);
        }
        System.arraycopy(buffer, offset, row.data, 0, length);
        row.position = recno;
    }

    /** The value of column i (from 0) of the loaded record. */
    public Object getValue(int i, String charset) throws SQLException {
        if (row == null) {
            throw new SQLException("No record is loaded");
        }
        if (columns == null) {
            columns = new ColumnMeta[table.getFieldCount()];
        }
        if (columns[i] == null) {
            columns[i] = table.createColumn(null, i);
        }
        return table.readColumn(columns[i], row, charset);
    }
}
