package com.valsalia.sql;

/**
 * A change a connection links to its open transaction while it holds the record's lock.
 */
public interface LogEntry {
}
