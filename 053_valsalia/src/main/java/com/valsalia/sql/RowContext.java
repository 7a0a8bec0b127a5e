package com.valsalia.sql;

/**
 * The context a row is inserted or updated in, as the table hands it to DBFIndex.checkUniqueKeys
 * with the row's old and new record.
 */
public interface RowContext {
}
