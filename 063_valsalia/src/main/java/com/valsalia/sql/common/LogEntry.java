package com.valsalia.sql.common;

/**
 * The type a held record lock (RecordEntry) is kept under in its session's lock list (missing from
 * the first commit; RecordEntry is its one kind and carries its members).
 */
public interface LogEntry {
}
