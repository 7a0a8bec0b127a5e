package com.valsalia.sql;

/**
 * The caller's side of a table scan: the row buffer that records are fetched into while a cached
 * entry is filtered (tables cast it to the RowSet they fill).
 */
public interface Session {
}
