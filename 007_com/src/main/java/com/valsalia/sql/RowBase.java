/*
 * Base for a row that belongs to a table and reads from it by a row key. Every table access goes
 * through getTable, which fails when the table is missing or closed; the name and position lookups
 * catch that failure and return a fallback instead. Subclasses supply getRowKey and one of
 * setValue or setRow.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public abstract class RowBase implements ResultSource, com.dorlafen.global.RowReference {

    private transient AbstractTable table;

    protected transient Object rowKey;

    /**
     * Throws rather than returning null, so callers need no null check.
     */
    private AbstractTable getTable() throws SQLException {
        if (table == null) {
            throw com.dorlafen.global.ExceptionFactory
                .create("Inner error for temporary row", 393216);
        }

        if (table.isClosed()) {
            throw com.dorlafen.global
                .ExceptionFactory
                .create("Failed to access table "
                                  + table.getName()
                                  + " for it has been closed.",
                             393216);
        }

        return table;
    }

    protected RowBase(AbstractTable table) {
        this.table = table;
    }

    public String getTableName() {
        try {
            return getTable().getName();
        } catch (SQLException exception) {
            // This text is used in place of the name when the table is missing or closed.
            return "a closed table";
        }
    }

    public abstract Object getRowKey();

    public long getKeyAsLong() {
        return RowKeyUtil.toKey(getRowKey());
    }

    public long getPosition() {
        try {
            return getTable().toRowId(getRowKey());
        } catch (SQLException exception) {
            // Position 0 is returned when the table cannot be reached.
            return 0L;
        }
    }

    /**
     * Stores a value under a row or column number. The rows name this setValue or setRow; each
     * implements one of the two, and the other hands on to it.
     */
    public void setValue(long column, Object o)
        throws SQLException {
        setRow(column, o);
    }

    public void setRow(long row, Object o)
        throws SQLException {
        setValue(row, o);
    }

    public void setValueByKey(Object key, Object o) throws SQLException {
        // RowKeyUtil converts the key to a long before the value is stored.
        setValue(RowKeyUtil.toKey(key), o);
    }

    public boolean hasMoreRows() throws SQLException {
        return getTable().isNull(rowKey);
    }

    public Object fetchValue(ResultValue reuse, int column,
        String name) throws SQLException {
        // Reads through the table using the rowKey field, not getRowKey().
        return getTable().readColumnValue(rowKey, reuse, column, name);
    }
}
