package com.valsalia.sql;

/**
 * The statement that opens a table or view, so the cursor can tell it apart from others.
 */
public interface ObjectAccessor {
}
