package com.valsalia.global;

import com.dorlafen.global.BitUtil;
import com.dorlafen.global.LongCollection;

/** The rows a condition selects, as one bit per row number (0 to length - 1) in int words. */
public class RowBitmap {
    private final int[] bits;
    private final int length;

    public RowBitmap(int length) {
        this.length = length;
        this.bits = new int[(length + 31) >>> 5];
    }

    public void set(int row) {
        bits[row >>> 5] |= 1 << (row & 31);
    }

    public int[] getBits() {
        return bits;
    }

    /** The number of rows the bitmap covers. */
    public int getLength() {
        return length;
    }

    /** The number of rows covered, as the bitmap's size in rows. */
    public long getCharCount() {
        return length;
    }

    /** The number of rows selected. */
    public long getCount() {
        long count = 0;
        for (int word : bits) {
            count += Integer.bitCount(word);
        }
        return count;
    }

    /** The rows both select. */
    public static RowBitmap intersect(RowBitmap a, RowBitmap b) {
        RowBitmap both = new RowBitmap(Math.min(a.length, b.length));
        for (int i = 0; i < both.bits.length; i++) {
            both.bits[i] = a.bits[i] & b.bits[i];
        }
        return both;
    }

    /** The rows a selects that rows holds. */
    public static RowBitmap intersectWith(RowBitmap a, LongCollection rows) {
        RowBitmap both = new RowBitmap(a.length);
        for (int row = 0; row < a.length; row++) {
            if (BitUtil.getBit(a.bits, row) == 1 && rows.contains(row)) {
                both.set(row);
            }
        }
        return both;
    }
}
