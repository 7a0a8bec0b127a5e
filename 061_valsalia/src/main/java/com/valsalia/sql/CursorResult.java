package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * An index lookup's record numbers held in a list (in no file), written from the tables that
 * build it from a list of matches and from CachedScrollResult, which walks and filters it.
 */
public class CursorResult extends IndexCursor
{
    protected IntList rows;

    public CursorResult(String key, IntList rows, int limit)
    {
        super(key, limit, rows.size() << 2);
        this.rows = rows;
        position = -1;
    }

    public static CursorResult empty(String key)
    {
        return new CursorResult(key, new IntList(0), 0);
    }

    public int getCount()
    {
        return rows.size();
    }

    public int getByteLength()
    {
        return rows.size() << 2;
    }

    public void reset()
    {
        position = -1;
    }

    public boolean advance()
    {
        return ++position < rows.size();
    }

    protected int getIndex()
    {
        return rows.get(position);
    }

    public IndexedCursor createIterator(int direction)
    {
        return new RowIndexSet(rows, true, direction);
    }
}
