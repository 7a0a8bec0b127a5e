package com.valsalia.msg;

import java.sql.SQLException;

/**
 * Told of what happens to services and their connections: 100 a service started, 101 stopped
 * (-100 and -101 the same from a heartbeat), 102 added, 103 removed, 104 changed; 200 a
 * connection opened, 201 closed; 202 and 203 a statement began and ended; 300 and 301 a table
 * opened and closed.
 */
public interface TransactionListener {
    void doTransaction(int event, GetServerInterface source) throws SQLException;
}
