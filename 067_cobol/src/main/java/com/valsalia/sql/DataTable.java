package com.valsalia.sql;

/**
 * A table whose records an index table keys.
 */
public interface DataTable {
}
