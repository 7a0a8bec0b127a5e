package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A pending row change as its transaction keeps it (in no file), written from RowUpdate, which
 * implements it: the row is read again, let go, checked, and its lock tested and given back.
 */
public interface RowUpdatable
{
    void refreshRow(boolean force) throws SQLException;

    void releaseRow() throws SQLException;

    boolean isRowValid() throws SQLException;

    boolean containsKey(Object key) throws SQLException;

    void setKey(Object key) throws SQLException;
}
