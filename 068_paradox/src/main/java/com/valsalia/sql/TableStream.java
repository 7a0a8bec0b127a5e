package com.valsalia.sql;

/**
 * What a statement reads a column's values from.
 */
public interface TableStream {
}
