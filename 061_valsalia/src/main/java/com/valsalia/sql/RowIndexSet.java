/*
 * IndexedCursor over an IntList of int row values, and the place where the copy-on-write flag
 * takes effect: add, deleteAt and setBytes replace the list with new IntList(rows) before their
 * first change, then clear the flag. Byte input is decoded with ByteUtil.readInt. The static
 * intersect helpers build a new set from two row sources, taking the direction of the first
 * operand and marking the result as not copy-on-write.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;

public class RowIndexSet extends IndexedCursor
{
    protected transient IntList rows;

    public RowIndexSet(IntList rows, boolean copy, int direction)
    {
        super(copy, direction);
        this.rows = rows;
    }

    /**
     * Reads the other set's values while holding its monitor, the same one its mutators use, so no
     * add or delete on it can run during the copy; the new set is not copy-on-write.
     */
    public RowIndexSet(RowIndexSet other)
    {
        super(false, other.direction);
        synchronized (other)
        {
            this.rows = new IntList(other.count());
            for (int i = 0; i < other.count(); i++)
                this.rows.add(other.valueAt(i));
        }
    }

    public int count()
    {
        return this.rows.size();
    }

    /**
     * The bytes are decoded by ByteUtil into the int row value.
     */
    public void addBytes(byte[] bytes)
    {
        add(ByteUtil.readInt(bytes));
    }

    public synchronized void add(int row)
    {
        // a shared list is copied before its first change
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.add(row);
    }

    /**
     * The index is a position in the list itself, not mirrored by direction, so a backward
     * cursor's position must be converted first.
     */
    public synchronized void deleteAt(int index)
    {
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.removeAt(index);
    }

    public synchronized void setBytes(int index, byte[] bytes)
    {
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.set(index, ByteUtil.readInt(bytes));
    }

    protected int valueAt(int index)
    {
        return this.rows.get(index);
    }

    protected static final IndexedCursor intersect(RowIndexSet first, RowIndexSet second)
    {
        return new RowIndexSet(IntList.intersection(first.rows, second.rows), false, first.direction);
    }

    /**
     * The bitmap is first expanded into an IntList, and then the two lists are intersected.
     */
    protected static final IndexedCursor intersect(RowIndexSet rowSet, BitmapCursor bitmapCursor)
    {
        return new RowIndexSet(IntList.intersection(rowSet.rows, bitmapCursor.bitmap.toIntList()), false, rowSet.direction);
    }

    /**
     * The two RecordCursor overloads differ in which operand supplies the direction and in which
     * IntervalSet helper builds the list.
     */
    protected static final IndexedCursor intersect(RowIndexSet rowSet, RecordCursor recCursor)
    {
        return new RowIndexSet(IntervalSet.filterContained(rowSet.rows, recCursor.recordSet), false, rowSet.direction);
    }

    protected static final IndexedCursor intersect(RecordCursor recordCursor, RowIndexSet rowSet)
    {
        return new RowIndexSet(IntervalSet.filterMembers(recordCursor.recordSet, rowSet.rows), false, recordCursor.direction);
    }
}
