package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * A result over one table: the row source that holds the table, the result's columns and the
 * cursor over the table's rows. A subclass gives the sizes of its rows' header and records and
 * its empty result.
 */
public abstract class BaseResult extends CachedRowSetBase {

    protected final RowSource source = new RowSource();
    protected ColumnInfo[] columns;
    protected TableCursor cursor;

    protected BaseResult(StatementContext handle, String name) {
        super(handle, name);
    }

    /** Reading starts again before the first row. */
    public void prepareRead() throws SQLException {
        if (cursor != null) {
            cursor.beforeFirst();
        }
    }

    /** At most max rows are read. */
    protected void limitRows(int max) throws SQLException {
        setMaxRows(max);
    }

    protected abstract int getHeaderSize() throws SQLException;

    protected abstract int getRecordSize();

    protected abstract ObjectList newEmptyResult(int mode, boolean flag, String name) throws SQLException;

    protected RowSource getRowSource() {
        return source;
    }

    protected ColumnInfo getRowIdColumn() {
        return new RowIdColumn(this);
    }

    /** Rows are read from the table and written through its statement, not copied in from another result. */
    protected int fillRow(int[] columnIndices, ResultSet data) throws SQLException {
        throw new SQLFeatureNotSupportedException("A table result is not filled from another result.");
    }

    protected boolean updateBytes(Object key, byte[] value) throws SQLException {
        throw new SQLFeatureNotSupportedException("A table result stores no rows as bytes.");
    }

    protected boolean insertBytes(Object key, byte[] value) throws SQLException {
        throw new SQLFeatureNotSupportedException("A table result stores no rows as bytes.");
    }
}
