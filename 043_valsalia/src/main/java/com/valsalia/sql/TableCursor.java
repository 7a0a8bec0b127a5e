package com.valsalia.sql;

/**
 * A statement's cursor on a table, as the SQL engine (in no file of this release) reads and
 * changes rows through it.
 */
public interface TableCursor {
}
