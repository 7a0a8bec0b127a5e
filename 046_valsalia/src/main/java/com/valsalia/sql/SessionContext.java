package com.valsalia.sql;

/**
 * The session that opens a table: the connection it belongs to, that the table's connection handle
 * is made for.
 */
public class SessionContext {
    private final DatabaseBase connection;

    public SessionContext(DatabaseBase connection) {
        this.connection = connection;
    }

    public DatabaseBase getConnection() {
        return connection;
    }
}
