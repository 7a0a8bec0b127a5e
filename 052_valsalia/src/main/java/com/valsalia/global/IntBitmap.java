package com.valsalia.global;

import java.util.BitSet;

/**
 * A set of row numbers held as bits, written from its callers (index searches, key entries and
 * the bitmap cursor). Rows are kept in ascending order; "the i-th row" counts set bits from the
 * lowest.
 */
public class IntBitmap implements RowIterable, BitmapSet {
    private BitSet bits;

    /** An empty bitmap for rows up to rowCount. */
    public IntBitmap(int rowCount) {
        bits = new BitSet(Math.max(rowCount, 0) + 1);
    }

    public IntBitmap(IntBitmap other) {
        bits = (BitSet) other.bits.clone();
    }

    public void add(int row) {
        bits.set(row);
    }

    public void addRow(int row) {
        bits.set(row);
    }

    public void setBit(int row) {
        bits.set(row);
    }

    public boolean contains(int row) {
        return row >= 0 && bits.get(row);
    }

    public void addAll(IntBitmap other) {
        bits.or(other.bits);
    }

    public void addAll(IntList rows) {
        for (int i = 0; i < rows.size(); i++) {
            bits.set(rows.get(i));
        }
    }

    public void appendAll(IntList rows) {
        addAll(rows);
    }

    /** Removes the index-th row. */
    public void remove(int index) {
        int row = bits.nextSetBit(0);
        for (int i = 0; i < index && row >= 0; i++) {
            row = bits.nextSetBit(row + 1);
        }
        if (row >= 0) {
            bits.clear(row);
        }
    }

    /** Adds every row to the target. */
    public void copyTo(RowIterable target) {
        for (int row = bits.nextSetBit(0); row >= 0; row = bits.nextSetBit(row + 1)) {
            target.addRow(row);
        }
    }

    public void copyTo(IntSequence target) {
        for (int row = bits.nextSetBit(0); row >= 0; row = bits.nextSetBit(row + 1)) {
            target.add(row);
        }
    }

    /** Appends every row to the list. */
    public void writeTo(IntList target) {
        copyTo((IntSequence) target);
    }

    /** Keeps the first n rows; a negative n clears all. */
    public void truncate(int n) {
        int row = bits.nextSetBit(0);
        for (int i = 0; i < n && row >= 0; i++) {
            row = bits.nextSetBit(row + 1);
        }
        if (row >= 0) {
            bits.clear(row, bits.length());
        }
    }

    /** The bits as 32-bit words, lowest row first. */
    public int[] getRows() {
        long[] longs = bits.toLongArray();
        int[] words = new int[longs.length * 2];
        for (int i = 0; i < longs.length; i++) {
            words[2 * i] = (int) longs[i];
            words[2 * i + 1] = (int) (longs[i] >>> 32);
        }
        return words;
    }

    /** The number of words getRows gives. */
    public int getSize() {
        return getRows().length;
    }

    /** One more than the highest row, the span the rows take. */
    public int getCount() {
        return bits.length();
    }

    /** The number of rows. */
    public int getLength() {
        return bits.cardinality();
    }

    public static IntBitmap intersect(IntBitmap a, IntBitmap b) {
        IntBitmap r = new IntBitmap(a);
        r.bits.and(b.bits);
        return r;
    }

    public static IntBitmap intersect(IntBitmap a, BitmapSet s) {
        IntBitmap r = new IntBitmap(a);
        for (int row = r.bits.nextSetBit(0); row >= 0; row = r.bits.nextSetBit(row + 1)) {
            if (!s.contains(row)) {
                r.bits.clear(row);
            }
        }
        return r;
    }
}
