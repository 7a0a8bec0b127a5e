package com.valsalia.sql;

import com.valsalia.global.BitSet;

/**
 * Row positions held as the set bits of a bitmap (missing from the first commit, written from
 * BitmapCursor, which hands out its whole bitmap as a shared value).
 */
public class BitmapValue extends BaseValue {
    protected transient BitSet bits;

    public BitmapValue(BitSet bits, boolean shared) {
        super(shared, 0);
        this.bits = bits;
    }

    public int getLength() {
        return bits.cardinality();
    }

    /** The positions both bitmaps hold. */
    public static BaseValue intersect(BitmapValue left, BitmapValue right) {
        return new BitmapValue(BitSet.and(left.bits, right.bits), false);
    }
}
