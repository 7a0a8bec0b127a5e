package com.valsalia.sql;

/**
 * A change that a transaction has logged, to be committed or rolled back.
 */
public interface LogEntry {
}
