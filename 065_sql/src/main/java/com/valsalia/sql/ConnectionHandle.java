package com.valsalia.sql;

/**
 * A connection's hold on the cursors it opens.
 */
public class ConnectionHandle {
    final AbstractConnection connection;

    ConnectionHandle(AbstractConnection connection) {
        this.connection = connection;
    }
}
