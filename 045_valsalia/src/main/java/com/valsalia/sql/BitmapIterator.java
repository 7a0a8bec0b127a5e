package com.valsalia.sql;

import com.dorlafen.global.BitUtil;
import com.valsalia.global.RowBitmap;

/** The rows a RowBitmap selects, in order; where skipFirst is set, row 0 (before the first row) is left out. */
public class BitmapIterator implements RowIterator {
    private final RowBitmap bitmap;
    private int next;

    public BitmapIterator(RowBitmap bitmap, boolean skipFirst) {
        this.bitmap = bitmap;
        this.next = skipFirst ? 1 : 0;
        seek();
    }

    private void seek() {
        while (next < bitmap.getLength() && BitUtil.getBit(bitmap.getBits(), next) != 1) {
            next++;
        }
    }

    public boolean hasNext() {
        return next < bitmap.getLength();
    }

    public long next() {
        long row = next++;
        seek();
        return row;
    }
}
