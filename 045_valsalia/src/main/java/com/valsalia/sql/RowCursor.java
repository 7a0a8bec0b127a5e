package com.valsalia.sql;

/**
 * The rows a condition on a table selects, walked one at a time (advance) from before the first
 * (reset): its name, where it starts and its size in bytes.
 */
public abstract class RowCursor {
    protected final String name;
    protected final int start;
    protected final int byteSize;
    /** The current row number. */
    protected int position;

    protected RowCursor(String name, int start, int byteSize) {
        this.name = name;
        this.start = start;
        this.byteSize = byteSize;
    }

    public abstract long getCharCount();

    public abstract long getCount();

    public abstract long getByteSize();

    public abstract RowIterator createIterator(int mode);

    public abstract void reset();

    public abstract boolean advance();
}
