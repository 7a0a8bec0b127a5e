package com.dorlafen.global;

/** Set operations on bitmaps of row ids. */
public final class BitmapOps {
    private BitmapOps() {
    }

    /** The ids set in both bitmaps. */
    public static Bitmap combine(Bitmap a, Bitmap b) {
        return Bitmap.intersect(a, b);
    }

    /** The ids of the bitmap that fall within the ranges. */
    public static Bitmap applyRanges(Bitmap a, com.valsalia.sql.RangeList ranges) {
        return Bitmap.intersectWith(a, ranges);
    }
}
