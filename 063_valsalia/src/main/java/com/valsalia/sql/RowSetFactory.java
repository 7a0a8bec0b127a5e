package com.valsalia.sql;

import com.valsalia.global.IntArrayList;

/**
 * Cursor over a set of record numbers held as ranges (missing from the first commit, written from
 * the planner's position-set join, which reads its source and joins it with another such set, a
 * bitmap or a list): the cursor form of ValueBuffer, as EmptyRowSet is that of IntListValue.
 */
public class RowSetFactory extends ColumnCursor
{
    RangeSet source;

    public RowSetFactory(String label, RangeSet rows, int type)
    {
        super(label, type, rows.size());
        this.source = rows;
    }

    public int getRowCount()
    {
        return source.size();
    }

    public int getByteCount()
    {
        return source.getMemorySize();
    }

    /** The current record number. */
    protected int getLength()
    {
        return source.get(position);
    }

    public BaseValue getCell(int additional)
    {
        return new ValueBuffer(source, true, typeOf(this, additional));
    }

    /** The record numbers both sets hold: ranges, or a list when fewer than five remain. */
    public static ColumnCursor join(String label, RowSetFactory left, RowSetFactory right)
    {
        Object o = RangeSet.intersect(left.source, right.source);
        if (o instanceof IntArrayList)
            return new EmptyRowSet(label, (IntArrayList) o, left.type);
        return new RowSetFactory(label, (RangeSet) o, left.type);
    }

    /** The record numbers of left whose bit is set in right, in left's order. */
    public static EmptyRowSet join(String label, RowSetFactory left, BitmapCursor right)
    {
        return new EmptyRowSet(label, IntArrayList.filter(left.source, right.bitmap.getBits()), left.type);
    }
}
