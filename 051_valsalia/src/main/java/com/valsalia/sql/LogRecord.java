package com.valsalia.sql;

/**
 * A change a connection logs for its open transaction.
 */
public interface LogRecord {
}
