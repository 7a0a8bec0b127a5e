/*
 * Iterates the set bits of a BitSet as row positions, reporting counts and byte length from the
 * bitmap. Merge helpers intersect bitmaps into new scanners.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitArrays;

public class BitmapScanner extends RowIterator
{
    public BitmapScanner(String name, com.valsalia.global.BitSet bitmap)
    {
        // Passes capacity/8 as the row count, so a 256-bit map gives count 32 and selectivity -1.
        super(name, 0, bitmap.capacity() >> 3);
        this.bitmap = bitmap;
    }

    public int getSize()
    {
        return bitmap.cardinality();
    }

    public int getLength()
    {
        return bitmap.length();
    }

    public int getByteLength()
    {
        // Each word is an int, so the byte length is four times the word count.
        return bitmap.words().length << 2;
    }

    public void reset()
    {
        position = 0;
    }

    public boolean hasNext()
    {
        int ai[] = bitmap.words();
        // The position starts at -1 from the base constructor, so the first call examines bit 0.
        // Reaching capacity ends the scan.
        int capacity = bitmap.capacity();
        // Skip forward to the next set bit.
        do
        {
            position++;
            if(position >= capacity)
                return false;
        } while(BitArrays.bitAt(ai, position) != 1);
        return true;
    }

    protected int getIndex()
    {
        return super.position;
    }

    public SequenceCursor createCursor(int direction)
    {
    	// The direction argument is ignored. The cursor always wraps the full bitmap.
    	return new RowCursor(bitmap, true);
    }

    protected static final BitmapScanner merge(String name, BitmapScanner bb1, BitmapScanner bb2)
    {
        return new BitmapScanner(name, com.valsalia.global.BitSet.intersect(bb1.bitmap, bb2.bitmap));
    }

    protected static final BitmapScanner merge(String name, BitmapScanner b, com.dorlafen.global.IndexedSequence il)
    {
        return new BitmapScanner(name, com.valsalia.global.BitSet.intersect(b.bitmap, il));
    }

    protected com.valsalia.global.BitSet bitmap;

}
