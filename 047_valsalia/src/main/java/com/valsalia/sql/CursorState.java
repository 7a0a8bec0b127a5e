package com.valsalia.sql;

/**
 * The saved position of a table cursor: it can be marked as past its last row, and take over
 * another saved state.
 */
public interface CursorState {
    void markEnded();

    void copyFrom(Object state);
}
