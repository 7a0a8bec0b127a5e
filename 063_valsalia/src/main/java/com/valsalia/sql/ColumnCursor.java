package com.valsalia.sql;

import com.valsalia.global.NumberCodec;

public abstract class ColumnCursor
{
    protected ColumnCursor(String name, int rowCount, int perElementSize)
    {
        this.label = name;
        this.type = rowCount;
        // The element size is divided by 32 and negated: 64 gives -2, and sizes below 32 give 0.
        this.scale = -(perElementSize >> 5);
    }

    public abstract int getRowCount();

    public int getRowCountValue()
    {
        return getRowCount();
    }

    public abstract int getByteCount();

    public void reset()
    {
        position = -1;
    }

    public boolean next()
    {
        // position starts at -1, so next must be called before the first read. reset restores that
        // start.
        return ++position < getRowCount();
    }

    public abstract BaseValue getCell(int additional);

    protected byte[] getBytes()
    {
        return NumberCodec.encodeInt(getLength());
    }

    protected abstract int getLength();

    protected static int typeOf(ColumnCursor c, int additional)
    {
        // Yields 81 only when the two types differ and one of them is 81; otherwise 80. For
        // example, 81 and 81 give 80.
        return (c.type != additional)
                && ((c.type == 81) || (additional == 81)) ? 81
                : 80;
    }

    public boolean nullable;
    int scale;
    String label;
    public int type;

    int position = -1;

    /** Times the table's row-set cache handed this cursor out since its last eviction round. */
    int hits;
    /** Set when the cursor was built from a condition that may not be cached. */
    boolean noCache;

}
