package com.valsalia.sql;

/**
 * A table opened on its file for a session.
 */
public interface TableCursor extends RecordSet {
}
