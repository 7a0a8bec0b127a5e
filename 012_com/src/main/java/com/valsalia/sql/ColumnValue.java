package com.valsalia.sql;

/**
 * A value that a Cursor hands out for an item; the classes that make it are in no file of this
 * part.
 */
public interface ColumnValue {
}
