package com.valsalia.sql;

/**
 * The engine's cursor over the record numbers an index lookup gives (in no file), written from
 * its subclasses BitmapCursor2 and CursorResult and from the tables that build, cache, filter and
 * join it: walked with reset, advance and getIndex, sized by getCount and getByteLength, and
 * turned into a row cursor by createIterator. It is cached under its key, counting its uses.
 */
public abstract class IndexCursor
{
    /** The key the cursor is cached under. */
    public String key;
    /** The result type of the lookup (90, or 91 for a unique index), handed on to the cursors made from this one. */
    public int limit;
    /** The byte length given when it was made. */
    protected int length;
    protected int position;
    public int useCount;
    public boolean pinned;
    public boolean usesIndex;

    protected IndexCursor(String key, int limit, int length)
    {
        this.key = key;
        this.limit = limit;
        this.length = length;
    }

    public abstract int getCount();

    public int getByteLength()
    {
        return length;
    }

    public abstract void reset();

    /** Moves to the next record; false once there is none. */
    public abstract boolean advance();

    /** The record number at the current position. */
    protected abstract int getIndex();

    public abstract IndexedCursor createIterator(int direction);

    /**
     * The records as a row cursor for a condition: in the order they were found when ascending,
     * else read from the end (direction 91, as IndexedCursor reads it).
     */
    public IndexedCursor toIndexedCursor(boolean ascending)
    {
        return createIterator(ascending ? 0 : 91);
    }
}
