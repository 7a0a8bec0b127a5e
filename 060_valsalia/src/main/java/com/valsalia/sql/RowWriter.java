package com.valsalia.sql;

/**
 * A statement that writes rows of its table.
 */
public interface RowWriter {
}
