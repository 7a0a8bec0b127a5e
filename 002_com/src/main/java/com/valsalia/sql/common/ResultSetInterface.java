package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A result set as a server serves it over the message protocol: rows move as arrays of values. */
public interface ResultSetInterface extends ResultSet {
    /** The number of values of a row. */
    int getValueCount();

    /** Sets the values of the current row that flags marks. */
    void readRow(boolean[] flags, Object[] rowData) throws SQLException;

    /** Writes the values as the current row. */
    void writeRow(Object[] rowData) throws SQLException;
}
