/*
 * Presents a BitmapSet as a Column whose position steps through set bits: reset puts position at
 * 0, and each advance moves it forward until BitmapUtil.getBit reads 1 or capacity is reached. The
 * static helpers wrap the intersection of two bitmaps, or of a bitmap and an IntValueSource, in a
 * new cursor.
 */
package com.valsalia.sql;

import com.valsalia.global.BitmapSet;
import com.valsalia.global.BitmapUtil;
import com.valsalia.global.IntValueSource;

public class BitmapCursor extends Column {
	protected BitmapSet bitmap;

    public BitmapCursor(String tableName, BitmapSet bitmap) {
        // The superclass receives capacity shifted right by three, e.g. a capacity of 64 gives 8.
        super(tableName, 0,bitmap.capacity()>>3);
        this.bitmap = bitmap;
    }
    public int rowCount() {
        return this.bitmap.cardinality();
    }
    public int getRowCount() {
        return this.bitmap.size();
    }
    public int byteSize() {
        // Each int word counts as four bytes, so 3 words give 12.
        return this.bitmap.words().length<<2;
    }
    public void reset() {
        this.position=0;
    }
    // moves position to the next set bit
    public boolean advance() {
        int[] bits=this.bitmap.words();
        int capacity=this.bitmap.capacity();
        // Position is incremented before the test, so after reset the first index examined is 1; a
        // false return leaves position at or beyond capacity.
        do {
            this.position++;
            if (this.position>=capacity)
                return false;
        }while (BitmapUtil.getBit(bits,this.position)!=1);
        return true;
    }

	protected int computeValueSize() {
		return this.position;
	}

	public RecordCursor openCursor(int mode) {
		return new BitmapIterator(this.bitmap,true);
	}

	protected static final BitmapCursor intersect(String name,BitmapCursor one,BitmapCursor two) {
		return new BitmapCursor(name,BitmapSet.intersect(one.bitmap,two.bitmap));
	}

  protected static final BitmapCursor intersectWith(String name,BitmapCursor one,
                                                 IntValueSource flags) {
    return new BitmapCursor(name, BitmapSet.intersectWith(one.bitmap, flags));
  }
}
