package com.valsalia.sql;

import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.NameReference;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.cursor.Bookmark;
import com.valsalia.table.TableInfo;

import java.sql.SQLException;

/**
 * A cursor over the rows of a table, named and aliased as its statement names the table. Rows
 * are numbered from 1; 0 is before the first and the count plus one after the last. Columns are
 * read through accessors, expressions that give a column's value in the current row.
 */
public abstract class TableCursor extends TableInfo implements QueryContext {
    protected ConnectionConfig options;
    protected ConnectionContext connection;
    protected SessionCache sessionCache;

    protected TableCursor(String tableName, ConnectionConfig options) {
        super(tableName);
        this.options = options;
    }

    /** The number of columns. */
    protected abstract int getRowLimit() throws SQLException;

    /** The accessor of the column at index, or of the column given. */
    protected abstract Expression getColumnAccessor(int index, ColumnDefinition column) throws SQLException;

    /** The number of rows. */
    public abstract int getCurrentPosition() throws SQLException;

    public abstract int getLimit(boolean exact) throws SQLException;

    /** Whether the table has at least row rows. */
    protected abstract boolean ensureRow(int row) throws SQLException;

    public abstract void setAfterLast() throws SQLException;

    public abstract void setBeforeFirst() throws SQLException;

    public abstract int getRowNumber() throws SQLException;

    protected abstract boolean moveToRow(int row) throws SQLException;

    public abstract Object getValue(Expression expression, int flags, String encoding) throws SQLException;

    /** Every value of the current row. */
    public abstract Object[] getValues(int flags, String encoding) throws SQLException;

    /** Lets the table go; a negative mode closes it at once. */
    protected abstract void closeReader(int mode) throws SQLException;

    public int getColumnCount() throws SQLException {
        return getRowLimit();
    }

    public ColumnDefinition getColumn(int index) throws SQLException {
        Expression accessor = getColumnAccessor(index, null);
        return accessor instanceof ColumnExpression ? ((ColumnExpression) accessor).getColumn() : null;
    }

    /** The bookmark bytes of the current row. */
    public byte[] getRowBytes() throws SQLException {
        return ByteUtil.toBytes(getRowNumber());
    }

    public boolean moveToBytes(byte[] rowBytes) throws SQLException {
        return moveToRow(ByteUtil.toInt(rowBytes));
    }

    public boolean moveTo(Bookmark bookmark) throws SQLException {
        return moveToRow(bookmark.getRow());
    }

    public boolean moveRelative(int offset) throws SQLException {
        return moveToRow(getRowNumber() + offset);
    }

    public boolean next() throws SQLException {
        return moveRelative(1);
    }

    /** The accessor of the column the name refers to, or null. */
    protected Expression findColumnRef(NameReference ref) throws SQLException {
        if (ref.matches("_rowid_")) {
            return getRowIdExpression();
        }
        int n = getRowLimit();
        for (int i = 0; i < n; i++) {
            ColumnDefinition c = getColumn(i);
            if (c != null && ref.matches(c.getName())) {
                return getColumnAccessor(i, c);
            }
        }
        return null;
    }

    protected Expression findColumnByName(String name) throws SQLException {
        return findColumnRef(new NameReference(name));
    }

    /** The expression giving the current row's number. */
    protected Expression getRowIdExpression() {
        return new Expression() {
            public Object evaluate(int flags, String encoding) throws SQLException {
                return Integer.valueOf(getRowNumber());
            }
        };
    }

    public void close(int mode) throws SQLException {
        closeReader(mode);
    }
}
