package com.valsalia.sql;

import com.dorlafen.concurrent.DataSource;

import java.sql.SQLException;

/**
 * An open table or view of a database file.
 */
public interface TableCursor {
    String getName();

    /** The database file the table lies in. */
    DataSource getDataSource();

    /** Gives the table back, keeping the file open for delayMillis (-1 closes at once). */
    void release(int delayMillis) throws SQLException;
}
