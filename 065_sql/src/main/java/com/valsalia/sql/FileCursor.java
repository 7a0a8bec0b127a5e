package com.valsalia.sql;

/**
 * A table cursor over a file that a statement named.
 */
public interface FileCursor extends TableCursor {
}
