package com.valsalia.filter;

import java.sql.SQLException;

/**
 * A table whose rows a statement steps through: before the first row, after the last, by a number
 * of rows, and how many rows it has.
 */
public interface FilterTarget {
    /** An estimate of the rows, 0 when it can't be had. */
    long getRowCount();

    void rewind() throws SQLException;

    void moveAfterLast() throws SQLException;

    boolean moveRelative(long rows) throws SQLException;
}
