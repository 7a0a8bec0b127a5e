/*
 * Steps through the set bits of a BitmapSource as row positions, one set bit per advance call,
 * starting again from position zero after reset. intersect and filter build new cursors over the
 * source that BitmapSource.intersect returns for two cursors or for a cursor and a filter.
 */
package com.valsalia.sql;

import com.valsalia.global.BitUtil;
import com.valsalia.global.BitmapFilter;
import com.valsalia.global.BitmapSource;


public class BitmapCursor2 extends IndexCursor
{


    protected BitmapSource source;

    public BitmapCursor2(String tag, BitmapSource source)
    {
	this(tag, source, 0);
    }

    /** A cursor over the bitmap's rows with the row limit of the cursor a lookup narrows. */
    public BitmapCursor2(String tag, BitmapSource source, int limit)
    {
	// The parent receives the source length shifted right by three.
	super(tag, limit, source.length() >> 3);
	this.source = source;
    }


    public int getCount()
    {
	return source.getCount();
    }


    public int getStart()
    {
	return source.getStart();
    }


    public int getByteLength()
    {
	// toArray yields an int array, so its length times four is the byte count.
	return source.toArray().length << 2;
    }


    public void reset()
    {
	position = 0;
    }


    /**
     * Increments before testing, so the bit at the current position is never checked again;
     * returns false once position reaches the source length.
     */
    public boolean advance()
    {
	int bitmap[] = source.toArray();
	int last = source.length();

	// step forward until the next set bit or the end of the bitmap
	do
	{
	    position++;
	    if (position >= last)
		return false;
	}
	while (BitUtil.getBit(bitmap, position) != 1);
	return true;
    }


    protected int getIndex()
    {
	return position;
    }


    /**
     * Builds a BitmapCursor over the same source whatever index is passed.
     */
    public IndexedCursor createIterator(int index)
    {
	return new BitmapCursor(source, true);
    }

    protected final static BitmapCursor2 intersect(String tag, BitmapCursor2 a, BitmapCursor2 b)
    {
	return new BitmapCursor2(tag, BitmapSource.intersect(a.source, b.source));
    }

    protected final static BitmapCursor2 filter(String tag, BitmapCursor2 a, BitmapFilter b)
    {
	return new BitmapCursor2(tag, BitmapSource.intersect(a.source, b));
    }
}
