package com.valsalia.sql.common;

import java.sql.SQLException;

/**
 * Told of what happens to the connections, queries and statements registered with it: 100 a
 * connection opened, 101 closed, 102 described, 103 changed; 200 a query ran, 201 a connection
 * closed its queries, 202 and 203 an SQL text began and ended; 300 a statement opened, 301
 * closed.
 */
public interface ConnectionContext {
    void doTransaction(int id, InfoHolder object) throws SQLException;
}
