package com.valsalia.sql;

import com.valsalia.expr.Expressions;

import java.sql.SQLException;

/**
 * A cursor over a shared table file: it holds a handle on the table and reads the current
 * record into its batch.
 */
public abstract class AbstractFileTable extends TableCursor {
    protected TableOrigin tableHolder;
    protected RowBatch cursor;
    /** The current record has changes not written yet. */
    protected boolean dirty;
    private boolean closed;

    protected AbstractFileTable(TableOrigin origin, String id) {
        super(id, origin.getConfig());
        this.tableHolder = origin;
    }

    protected AbstractTable getDataHandle() throws SQLException {
        return tableHolder.getTable();
    }

    protected int getRowLimit() throws SQLException {
        return getDataHandle().getRecordLimit();
    }

    protected Expression getColumnAccessor(int index, ColumnDefinition column) throws SQLException {
        if (column == null) {
            column = getDataHandle().columnLayout().get(index);
        } else if (index == Integer.MIN_VALUE) {
            index = getDataHandle().columnLayout().indexOf(column);
        }
        return getDataHandle().openIndexCursor(this, this, lockType(), column, null);
    }

    private int lockType() throws SQLException {
        return getDataHandle().getLockType();
    }

    /** Index rows of the table: 51 its indexes but the primary key, 52 the primary key's columns. */
    protected com.dorlafen.global.ObjectArrayList getRowSet(int infoType, boolean uniqueOnly, String charset)
            throws SQLException {
        return new com.dorlafen.global.ObjectArrayList(0);
    }

    public int getCurrentPosition() throws SQLException {
        return getDataHandle().refreshRecordCount(true, options.timeout);
    }

    public int getLimit(boolean exact) throws SQLException {
        return getCurrentPosition();
    }

    protected boolean ensureRow(int row) throws SQLException {
        return row <= getCurrentPosition();
    }

    public void setAfterLast() throws SQLException {
        cursor.rowIndex = getCurrentPosition() + 1;
    }

    public void setBeforeFirst() throws SQLException {
        cursor.rowIndex = 0;
    }

    public int getRowNumber() throws SQLException {
        return cursor.rowIndex;
    }

    /** Reads the record into the batch; false and parked outside the rows when there is none. */
    protected boolean moveToRow(int row) throws SQLException {
        if (row < 1) {
            setBeforeFirst();
            return false;
        }
        if (getDataHandle().fetchRows(null, row, 1, cursor, options.timeout) < 1) {
            setAfterLast();
            return false;
        }
        cursor.rowIndex = row;
        return true;
    }

    public Object getValue(Expression expression, int flags, String encoding) throws SQLException {
        if (expression instanceof ColumnExpression) {
            return getValue(((ColumnExpression) expression).getColumn(), flags, encoding);
        }
        return Expressions.evaluate(expression, flags, encoding);
    }

    /** The column's value in the current record. */
    public Object getValue(ColumnDefinition column, int flags, String encoding) throws SQLException {
        return getDataHandle().readColumn(cursor.rows[0], column, flags, encoding != null ? encoding : options.charset);
    }

    public Object[] getValues(int flags, String encoding) throws SQLException {
        Object[] values = new Object[getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = getValue(getColumn(i), flags, encoding);
        }
        return values;
    }

    /** Gives the table handle back; a negative mode closes the table when no other cursor holds it. */
    protected void closeReader(int mode) throws SQLException {
        AbstractTable table;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            table = tableHolder.getTable();
        }
        if (table != null) {
            table.release(tableHolder.mode, mode);
        }
    }
}
