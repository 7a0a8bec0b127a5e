package com.valsalia.monitor;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Event;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A session of a monitored server: its connection, its state, closing it and its record locks. */
public interface SessionHandle extends Event {
    MessageConnection getConnection();

    String getStatus();

    boolean isClosed();

    void close() throws SQLException;

    ResultSet getRecordLocks() throws SQLException;
}
