package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The current row of a table as its cursors and index builders hand it round: the row's key (a
 * record number or key bytes) and its value (rowKey), and the values of its columns as the table
 * reads them.
 */
public abstract class TableRow implements ValueFetcher {
    /** The table the row belongs to; null for a row that holds its own values. */
    protected final BaseTable table;
    /** The value of the row, as the table's readColumn takes it. */
    protected Object rowKey;

    protected TableRow(BaseTable table) {
        this.table = table;
    }

    public abstract Object getKey();

    public long getLongKey() {
        return ValueUtil.toLongValue(getKey());
    }

    /** Makes the row with id ROWID and value VALUE the current one. */
    public abstract void setValue(long rowId, Object value) throws SQLException;

    /** Makes the row with key KEY and value VALUE the current one. */
    public void setFieldValue(Object key, Object value) throws SQLException {
        setValue(ValueUtil.toLongValue(key), value);
    }

    public String getTableName() {
        return table.getTableName();
    }

    /** The value of COL in the current row, as the table reads it. */
    @Override
    public Object fetch(ColumnValue col, int dataType, String origin) throws SQLException {
        return table.readColumn(rowKey, col, dataType, origin);
    }

    /** Whether no row has been set yet. */
    @Override
    public boolean hasMore() throws SQLException {
        return rowKey == null;
    }

    @Override
    public long getNextValue() throws SQLException {
        return getLongKey();
    }
}
