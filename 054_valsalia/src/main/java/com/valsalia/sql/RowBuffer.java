package com.valsalia.sql;

/**
 * The rows a cursor holds: their values, the current one, which rows have changed since they were
 * read, and whether a fetch may skip dropping the buffered rows first.
 */
public class RowBuffer {

    public Object[][] rows;
    public int position;
    public boolean skipRefresh;
    protected final boolean[] marked;

    public RowBuffer(int size) {
        rows = new Object[size][];
        marked = new boolean[size];
    }

    /** Marks count rows from position as changed. */
    public void mark(int position, int count) {
        for (int i = position; i < position + count && i < marked.length; i++) {
            marked[i] = true;
        }
    }
}
