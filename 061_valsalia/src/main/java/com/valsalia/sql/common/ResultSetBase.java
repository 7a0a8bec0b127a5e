package com.valsalia.sql.common;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Map;

/**
 * A result set that moves by steps (in no file), written from CombinedResultSet, which extends it:
 * it gives moveBy, moveToEnd and moveToBeforeFirst, and every JDBC move goes through them; it keeps
 * the columns shown and their places by name (columnIndexMap, from ColumnDescriptor.buildIndexMap).
 */
public abstract class ResultSetBase extends AbstractResultSet {
    protected ColumnDescriptor[] displayColumns;
    protected Map<String, Integer> columnIndexMap;

    /** Moves offset rows from the current place; false when that leaves the rows. */
    protected abstract boolean moveBy(int offset) throws SQLException;

    protected abstract void moveToEnd() throws SQLException;

    protected abstract void moveToBeforeFirst() throws SQLException;

    public ColumnDescriptor[] getDisplayColumns() {
        return displayColumns;
    }

    public int findColumn(String label) throws SQLException {
        checkOpen();
        Integer place = columnIndexMap == null || label == null ? null : columnIndexMap.get(label.toUpperCase());
        if (place == null)
            throw SQLState.SQLException("Column " + label + " doesn't exist.", 139299);
        return place + 1;
    }

    public boolean next() throws SQLException {
        return moveBy(1);
    }

    public boolean previous() throws SQLException {
        return moveBy(-1);
    }

    public boolean relative(int rows) throws SQLException {
        return moveBy(rows);
    }

    public boolean absolute(int row) throws SQLException {
        checkOpen();
        if (row >= 0) {
            moveToBeforeFirst();
            return row != 0 && moveBy(row);
        }
        moveToEnd();
        return moveBy(row);
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        moveToBeforeFirst();
    }

    public void afterLast() throws SQLException {
        checkOpen();
        moveToEnd();
    }

    public boolean isAfterLast() throws SQLException {
        checkOpen();
        return absoluteRow >= countRows(true) && countRows(true) > 0;
    }

    public boolean isLast() throws SQLException {
        checkOpen();
        return currentValues != null && absoluteRow == countRows(true) - 1;
    }
}
