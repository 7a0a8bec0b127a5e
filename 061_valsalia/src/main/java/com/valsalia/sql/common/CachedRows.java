package com.valsalia.sql.common;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RowCache;

import java.sql.SQLException;

/**
 * A read-only, scrollable result held in memory (in no file), written from the connection, the
 * tables, statements and cursors that make one from column descriptors and a list of rows (each
 * row an Object[] of the columns' values), hand it its statement and warnings, and copy it.
 */
public class CachedRows extends AbstractResultSet implements Cloneable {
    private final RowCache rows;

    public CachedRows(ColumnDescriptor[] columns, RowCache rows, String encoding) {
        this.descriptors = columns;
        this.rows = rows;
        this.resultSetType = TYPE_SCROLL_INSENSITIVE;
    }

    /** A result of the columns, described as ColumnDescriptor.fromColumns describes them. */
    public CachedRows(com.valsalia.sql.ColumnDef[] columns, ObjectArrayList rows, String encoding) {
        this(ColumnDescriptor.fromColumns(columns), rows, encoding);
    }

    /** A copy that shares the rows and starts before the first one. */
    public Object clone() {
        try {
            CachedRows copy = (CachedRows) super.clone();
            copy.absoluteRow = -1;
            copy.currentValues = null;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public int countRows(boolean preciseness) {
        return rows.size();
    }

    /** Moves to the row (0 the first), before the first or after the last one when out of range. */
    private boolean moveTo(int row) throws SQLException {
        checkOpen();
        absoluteRow = Math.max(-1, Math.min(row, rows.size()));
        currentValues = absoluteRow >= 0 && absoluteRow < rows.size() ? (Object[]) rows.get2(absoluteRow) : null;
        return currentValues != null;
    }

    public boolean next() throws SQLException {
        return moveTo(absoluteRow + 1);
    }

    public boolean previous() throws SQLException {
        return moveTo(absoluteRow - 1);
    }

    public boolean first() throws SQLException {
        return moveTo(0);
    }

    public boolean last() throws SQLException {
        return moveTo(rows.size() - 1);
    }

    public void beforeFirst() throws SQLException {
        moveTo(-1);
    }

    public void afterLast() throws SQLException {
        moveTo(rows.size());
    }

    /** Row 1 is the first, -1 the last. */
    public boolean absolute(int row) throws SQLException {
        return moveTo(row >= 0 ? row - 1 : rows.size() + row);
    }

    public boolean relative(int count) throws SQLException {
        return moveTo(absoluteRow + count);
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return absoluteRow >= rows.size() && rows.size() > 0;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return currentValues != null && absoluteRow == rows.size() - 1;
    }

    public void close() throws SQLException {
        closed = true;
        currentValues = null;
    }
}
