package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Walks a table's rows one at a time for a row source: the row id it stands on (before the first
 * row at the start) and the values of that row.
 */
public class TableCursor {

    protected final BaseTable table;
    protected final RowSource source;
    protected final int mode;
    private byte[] address;
    private final RowBuffer buffer = new RowBuffer(1);
    private final byte[][] rowIds = new byte[1][];

    protected TableCursor(BaseTable table, RowSource source, int mode) {
        this.table = table;
        this.source = source;
        this.mode = mode;
        this.address = table.getMinRowIdBytes();
    }

    public void beforeFirst() {
        address = table.getMinRowIdBytes();
        buffer.rows[0] = null;
    }

    /** Moves to the next row; false after the last one. */
    public boolean next() throws SQLException {
        address = table.seekRowId(address, 1);
        if (table.fetchRows(null, address, 1, rowIds, buffer, 1) == 0) {
            address = table.getMaxRowIdBytes();
            buffer.rows[0] = null;
            return false;
        }
        return true;
    }

    /** The values of the current row; null before the first and after the last row, or for a cleared row. */
    public Object[] getRow() {
        return buffer.rows[0];
    }

    public byte[] getRowId() {
        return address;
    }
}
