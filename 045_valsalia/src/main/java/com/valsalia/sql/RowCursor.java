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
    /** The columns the rows are read for. */
    protected Object columns;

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

    /** The key of the current row: its row number. */
    public Object getKey() {
        return Long.valueOf(getRowId());
    }

    /** The row id of the current row. */
    public long getRowId() {
        return position;
    }

    /** The next rows, up to limit (all where not positive), as the rows of a statement's result. */
    public RowSetResult fetch(int limit) {
        com.dorlafen.global.LongList rows = new com.dorlafen.global.LongList();
        while ((limit <= 0 || rows.size() < limit) && advance()) {
            rows.add(getRowId());
        }
        return new RowSetResult(rows, columns);
    }
}
