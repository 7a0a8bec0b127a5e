package com.valsalia.rowset;

import java.sql.SQLException;

/**
 * A cursor over a set of row numbers, written from its implementation IndexedCursor: count() is
 * the number of rows, move steps the position, getIntValue and getBytes read the row number at it.
 */
public interface RowCursor {

    int count();

    void reset() throws SQLException;

    boolean move(int step) throws SQLException;

    int getIntValue() throws SQLException;

    byte[] getBytes() throws SQLException;
}
