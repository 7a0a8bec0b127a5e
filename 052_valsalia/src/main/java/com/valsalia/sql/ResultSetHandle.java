package com.valsalia.sql;

/**
 * The base of the row sets an index or a cached result hands out (bitmap cursor, LOB buffer),
 * written from its subclasses: whether the held data is shared with another holder and so is
 * copied before the first change, the mode it was made with, and the current position.
 */
public abstract class ResultSetHandle {
    protected boolean shared;

    protected int mode;

    protected int current;

    protected ResultSetHandle(boolean shared, int mode) {
        this.shared = shared;
        this.mode = mode;
    }
}
