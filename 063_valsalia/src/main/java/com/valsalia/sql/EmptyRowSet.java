package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.NumberCodec;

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

    /** The record numbers a binary position set's rows hold, in its order (the planner joins it as a list). */
    public EmptyRowSet(ConcatExpression rows)
    {
        this(rows.label, new IntArrayList(rows.getRowCount()), rows.type);
        for (int i = 0; i < rows.getRowCount(); i++)
            source.add(NumberCodec.decodeInt(rows.source.getBytesAt(i)));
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

    /** The record numbers of left that the range set right holds too, in left's order. */
    public static EmptyRowSet join(String label, EmptyRowSet left, RowSetFactory right)
    {
        return new EmptyRowSet(label, RangeSet.filterIn(left.source, right.source), left.type);
    }

    /** The record numbers of the range set left that right holds too, in left's order. */
    public static EmptyRowSet join(String label, RowSetFactory left, EmptyRowSet right)
    {
        return new EmptyRowSet(label, RangeSet.filterByBits(left.source, right.source), left.type);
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
