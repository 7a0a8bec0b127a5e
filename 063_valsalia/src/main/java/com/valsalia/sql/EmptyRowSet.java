package com.valsalia.sql;

import com.valsalia.global.IntArrayList;

/**
 * Cursor over a list of row numbers (missing from the first commit, written from its callers): what
 * a table's lookup gives when its rows come as an IntArrayList; create gives one with no rows. Each
 * cell is the whole list, like the bitmap and binary cursors beside it.
 */
public class EmptyRowSet extends ColumnCursor
{
    IntArrayList source;

    public EmptyRowSet(String label, IntArrayList rows, int type)
    {
        super(label, type, rows.size());
        this.source = rows;
    }

    public static EmptyRowSet create(String label)
    {
        return new EmptyRowSet(label, new IntArrayList(0), 80);
    }

    /** The record numbers of left that right holds too, in left's order (the planner's join). */
    public static EmptyRowSet join(String label, EmptyRowSet left, EmptyRowSet right)
    {
        return new EmptyRowSet(label, IntArrayList.intersect(left.source, right.source), left.type);
    }

    /** The record numbers of left whose bit is set in right, in left's order. */
    public static EmptyRowSet join(String label, EmptyRowSet left, BitmapCursor right)
    {
        return new EmptyRowSet(label, IntArrayList.filter(left.source, right.bitmap.getBits()), left.type);
    }

    public int getRowCount()
    {
        return source.size();
    }

    public int getByteCount()
    {
        // four bytes per row number
        return source.size() << 2;
    }

    /** The current row number. */
    protected int getLength()
    {
        return source.get(position);
    }

    public BaseValue getCell(int additional)
    {
        return new IntListValue(source, true, typeOf(this, additional));
    }
}
