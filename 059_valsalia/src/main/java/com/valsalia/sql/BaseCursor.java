package com.valsalia.sql;

/**
 * Base of the cursors over a table's rows: the direction of movement, the position, and whether
 * the cursor's row set is shared with another holder (copied before a change).
 */
public abstract class BaseCursor {
    protected final boolean increment;
    protected int position;
    protected boolean shared;

    protected BaseCursor(boolean increment, int position) {
        this.increment = increment;
        this.position = position;
    }
}
