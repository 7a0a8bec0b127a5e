package com.valsalia.sql;

/**
 * A connection's session on a table, that a database opens a table by name for: its
 * ConnectionHandle.
 */
public interface Session {
}
