package com.valsalia.monitor;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;

import java.sql.SQLException;

/**
 * A table that a statement of a connection has open, as the monitor shows it and can close it.
 */
public interface OpenTableInfo extends Event {
    MessageConnection getConnection();

    String getCatalog();

    String getSchema();

    String getTableName();

    /** The state of the table, such as the rows read so far. */
    String getState();

    int getId();

    /** The rows the table holds, as a result set. */
    Object getResultSet() throws SQLException;

    void close() throws SQLException;
}
