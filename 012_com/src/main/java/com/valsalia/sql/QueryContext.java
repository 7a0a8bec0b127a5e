package com.valsalia.sql;

/**
 * The table and state a condition is evaluated against when a Cursor is built; the classes that
 * make it are in no file of this part.
 */
public interface QueryContext {
}
