package com.valsalia.sql;

/**
 * The state of a cursor's current row, as a table keeps it between reads. Callers use it only as
 * a type.
 */
public interface CursorState {
}
