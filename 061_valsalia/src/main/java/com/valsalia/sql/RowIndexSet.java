package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntList;

public class RowIndexSet extends IndexedCursor
{
    protected transient IntList rows;

    /**
     * When copy is true the given list is treated as shared and is copied before the first change.
     */
    public RowIndexSet(IntList rows, boolean copy, int direction)
    {
        super(copy, direction);
        this.rows = rows;
    }

    /**
     * Takes a snapshot of the record set's values while holding its monitor, so the count and the
     * values come from the same state. The list is new, so copy-on-write is off.
     */
    public RowIndexSet(RowIndexSet paramRecordSet)
    {
        super(false, paramRecordSet.direction);
        synchronized (paramRecordSet)
        {
            this.rows = new IntList(paramRecordSet.count());
            for (int i = 0; i < paramRecordSet.count(); i++)
                this.rows.add(paramRecordSet.valueAt(i));
        }
    }

    public int count()
    {
        return this.rows.size();
    }

    /**
     * The bytes are decoded by ByteUtil into the int row value.
     */
    public void addBytes(byte[] paramArrayOfByte)
    {
        add(ByteUtil.readInt(paramArrayOfByte));
    }

    public synchronized void add(int paramInt)
    {
        // a shared list is copied before its first change
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.add(paramInt);
    }

    public synchronized void deleteAt(int paramInt)
    {
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.removeAt(paramInt);
    }

    public synchronized void setBytes(int paramInt, byte[] paramArrayOfByte)
    {
        if (this.copyOnWrite)
        {
            this.rows = new IntList(this.rows);
            this.copyOnWrite = false;
        }
        this.rows.set(paramInt, ByteUtil.readInt(paramArrayOfByte));
    }

    protected int valueAt(int paramInt)
    {
        return this.rows.get(paramInt);
    }

    /**
     * The intersection list is new, so copy-on-write is off. The result takes its direction from
     * the first operand.
     */
    protected static final IndexedCursor intersect(RowIndexSet paramRowIndexSet1, RowIndexSet paramRowIndexSet2)
    {
        return new RowIndexSet(IntList.intersection(paramRowIndexSet1.rows, paramRowIndexSet2.rows), false, paramRowIndexSet1.direction);
    }

    protected static final IndexedCursor intersect(RowIndexSet paramRowIndexSet, BitmapCursor paramBitmapCursor)
    {
        return new RowIndexSet(IntList.intersection(paramRowIndexSet.rows, paramBitmapCursor.bitmap.toIntList()), false, paramRowIndexSet.direction);
    }

    protected static final IndexedCursor intersect(RowIndexSet paramRowIndexSet, RecordCursor recCursor)
    {
        return new RowIndexSet(IntervalSet.filterContained(paramRowIndexSet.rows, recCursor.recordSet), false, paramRowIndexSet.direction);
    }

    /**
     * Here the direction comes from the record cursor, not from the row set.
     */
    protected static final IndexedCursor intersect(RecordCursor paramRecordCursor, RowIndexSet paramRowIndexSet)
    {
        return new RowIndexSet(IntervalSet.filterMembers(paramRecordCursor.recordSet, paramRowIndexSet.rows), false, paramRecordCursor.direction);
    }
}
