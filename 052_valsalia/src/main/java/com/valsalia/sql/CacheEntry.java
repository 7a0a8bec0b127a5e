package com.valsalia.sql;

/**
 * A cached set of rows for a search step, stored under its key in a table's cache, written from
 * its callers: how often it was used since the last trim, whether it is a temporary combination,
 * the mode and type it was made with, its size and length for the cache's accounting, and the row
 * stream it hands out.
 */
public abstract class CacheEntry {
    protected final String key;

    protected int mode;

    protected int type;

    /** Uses since the cache was last trimmed. */
    protected int useCount;

    /** Made by combining a temporary entry, so disposable. */
    protected boolean temporary;

    /** Made by an index or record-number look-up rather than a scan. */
    protected boolean indexed;

    /** The row the iteration stands on; -1 before the first. */
    protected int position = -1;

    protected CacheEntry(String key, int mode, int type) {
        this.key = key;
        this.mode = mode;
        this.type = type;
    }

    /** Number of rows. */
    public abstract int size();

    /** Bytes the entry takes, counted against the cache size. */
    public abstract int getLength();

    /** A cursor over the rows; capacity sizes its buffer. */
    public abstract ResultSetHandle getStream(int capacity);

    public abstract void flush();

    public abstract boolean isDirty();

    protected abstract byte[] getBytes();

    /** Goes back to before the first row. */
    public void reset() {
        position = -1;
    }

    /** Moves to the next row; false when there is none. */
    public boolean hasNext() {
        return ++position < size();
    }

    /** The record number of the row the iteration stands on. */
    public abstract int next();

    /** The bookmark of the row the iteration stands on. */
    public abstract byte[] current();

    /** Puts a changed row's bookmark in place of the row at index (a result set's update). */
    public abstract void write(int index, byte[] bookmark);

    /** Adds an inserted row's bookmark after the rows held (a result set's insert). */
    public abstract void append(byte[] bookmark);

    /** Drops the row at index (a result set's delete). */
    public abstract void remove(int index);

    protected int getType() {
        return type;
    }
}
