/*
 * Walks the row positions whose bits are set in a RowBitmap and takes its counts and sizes from
 * that bitmap. It also builds new cursors from the intersection of bitmaps.
 */
package com.valsalia.sql;

import com.dorlafen.global.BitUtil;
import com.valsalia.global.RowBitmap;

public class IndexCursor extends RowCursor {
    @Override
    public long getCharCount() {
        return source.getCharCount();
    }

    @Override
    public long getCount() {
        return source.getCount();
    }

    @Override
    public long getByteSize() {
        // Each int in the bit array counts as 4 bytes, so 10 ints report 40.
        return 4*source.getBits().length;
    }

    @Override
    public RowIterator createIterator(int le_cafe) {
        return new BitmapIterator(source, true);
    }

    @Override
    public void reset() {
        position = 0;
    }

    /**
     * The position is increased before each test, so the search starts just after the current
     * position. With bits set at 2 and 5 and the position at 2, it checks 3, 4 and 5 and stops at
     * 5. It returns false once the position reaches the bitmap length.
     */
    @Override
    public boolean advance() {
        int[] buffer=source.getBits();
        int size=source.getLength();
        // move to the next set bit
        do {
            position++;
            if(position>=size)
                return false;
        } while(BitUtil.getBit(buffer, position)!=1);

        return true;
    }

    protected static final IndexCursor intersect(final String name, final IndexCursor cursor1, final IndexCursor cursor2 ) {
        return new IndexCursor( name, RowBitmap.intersect(cursor1.source, cursor2.source) );
    }

    protected static final IndexCursor intersectWith(final String name, final IndexCursor cursor1, final  com.dorlafen.global.LongCollection cursor2 ) {
        return new IndexCursor( name, RowBitmap.intersectWith(cursor1.source, cursor2) );
    }

    protected long getPosition(){
        return position;
    }

    public IndexCursor( final String name, final RowBitmap source ) {
        // The bitmap length, which advance uses as a bound on bit positions, is shifted right by
        // 3, which divides it by 8: 64 gives 8.
        super( name, 0, source.getLength() >> 3 );
        this.source = source;
    }

    protected RowBitmap source;
}
