package com.valsalia.sql;

import com.dorlafen.msg.Event;

import com.valsalia.storage.VfsEntry;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A table file that a connection has open, as the monitor shows it: its name and state, the file,
 * its records, and closing all of the connection's cursors on it.
 */
public interface HandleInfo extends Event {
    String getName();

    String getStateName();

    VfsEntry getKey();

    ResultSet getResultSet() throws SQLException;

    void closeAll() throws SQLException;
}
