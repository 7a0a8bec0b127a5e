package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * A result set over rows held as value arrays: the subclass moves the cursor (moveRelative,
 * resetPosition, setPositionAfterLast) and counts the rows; the row under the cursor is
 * currentRow, its place position (-1 before the first row). Columns are described by
 * columnDefs. Written from MemoryResultSet.
 */
public abstract class AbstractResultSet extends RemoteResultSet {
    protected abstract boolean moveRelative(int rows) throws SQLException;

    protected abstract void resetPosition() throws SQLException;

    protected abstract void setPositionAfterLast() throws SQLException;

    public boolean next() throws SQLException {
        return moveRelative(1);
    }

    public boolean previous() throws SQLException {
        return moveRelative(-1);
    }

    public boolean relative(int rows) throws SQLException {
        return moveRelative(rows);
    }

    public boolean absolute(int row) throws SQLException {
        checkOpen();
        if (row >= 0)
            resetPosition();
        else
            setPositionAfterLast();
        return row != 0 && moveRelative(row);
    }

    public boolean first() throws SQLException {
        return absolute(1);
    }

    public boolean last() throws SQLException {
        return absolute(-1);
    }

    public void beforeFirst() throws SQLException {
        checkOpen();
        resetPosition();
    }

    public void afterLast() throws SQLException {
        checkOpen();
        setPositionAfterLast();
    }
}
