package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Reader of row values.
 */
public interface ValueReader {

    
    /**
     * Fetch value with specific index.
     *
     * @param fd column descriptor.
     * @param index value index.
     * @param logName FileName to report error.
     * @return field value
     * @throws SQLException if error occurs.
     */
    Object readValue(Row fd, int index, String logName) throws SQLException;

    /**
     * @return true if cursor is before the first row.
     */
    public boolean isBeforeFirst()throws SQLException;

    /**
     * @return true if cursor is after the last row.
     */
    public boolean isAfterLast()throws SQLException;

    /**
     * Return available row count.
     * @return available row count.
     */
    public int available() throws SQLException;
}
