package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.BitUtils;
import com.valsalia.global.NumberCodec;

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

    /** The i-th set bit. */
    protected synchronized int getIntAt(int i) {
        int[] words = bits.getBits();
        for (int p = 0; p < bits.size(); p++)
            if (BitUtils.testBit(words, p) == 1 && i-- == 0)
                return p;
        return -1;
    }

    public synchronized void write(int i, byte[] bytes) {
        int old = getIntAt(i);
        own();
        bits.clear(old);
        bits.add(NumberCodec.toInt(bytes));
        bits.setCardinality(-1);
    }

    public synchronized void append(byte[] bytes) {
        own();
        bits.add(NumberCodec.toInt(bytes));
        bits.setCardinality(-1);
    }

    /** A shared bitmap is copied before its first change. */
    private void own() {
        if (shared) {
            bits = new BitSet(bits);
            shared = false;
        }
    }

    /** The positions both bitmaps hold. */
    public static BaseValue intersect(BitmapValue left, BitmapValue right) {
        return new BitmapValue(BitSet.and(left.bits, right.bits), false);
    }
}
