package com.valsalia.global;

import java.util.function.IntConsumer;

/**
 * A set of row numbers kept as a bitmap (layout as in BitUtil), written from its callers: the
 * bitmap cursor reads its words, length and count, adds row numbers and removes them by ordinal,
 * and intersects bitmaps with each other or with a list of rows. cursor is the ordinal the last
 * cursor walk stopped at, -1 once the set changes.
 */
public class BitmapSource implements IntConsumer {

    private int[] words;
    private int length;
    private int count;
    private int cursor = -1;

    public BitmapSource(int length) {
        this.length = length;
        this.words = new int[(length + 31) >>> 5];
    }

    public BitmapSource(BitmapSource that) {
        this.length = that.length;
        this.words = that.words.clone();
        this.count = that.count;
        this.cursor = that.cursor;
    }

    /**
     * The number of rows in the set.
     */
    public int getCount() {
        return count;
    }

    /**
     * The number of set bits, counted over the words.
     */
    public int bitCount() {
        int n = 0;
        for (int i = 0; i < words.length; i++) {
            n += Integer.bitCount(words[i]);
        }
        return n;
    }

    /**
     * One past the highest row number the bitmap holds.
     */
    public int length() {
        return length;
    }

    /**
     * The lowest row number of the set, or -1 when it is empty.
     */
    public int getStart() {
        for (int row = 0; row < length; row++) {
            if (BitUtil.getBit(words, row) == 1) {
                return row;
            }
        }
        return -1;
    }

    public int[] toArray() {
        return words;
    }

    /**
     * The rows of the set in ascending order.
     */
    public IntList toIntList() {
        IntList rows = new IntList(count);
        for (int row = 0; row < length; row++) {
            if (BitUtil.getBit(words, row) == 1) {
                rows.add(row);
            }
        }
        return rows;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    /**
     * Sets the bit of the row number, growing the bitmap past it when needed.
     */
    public void add(int row) {
        if (row >= length) {
            length = row + 1;
            if ((row >>> 5) >= words.length) {
                words = ArrayUtil.resize(words, 0, words.length, Math.max((row >>> 5) + 1, words.length * 2));
            }
        }
        if (BitUtil.getBit(words, row) == 0) {
            words[row >>> 5] |= 1 << (row & 31);
            count++;
        }
    }

    /**
     * Collects a row number, as add does.
     */
    public void accept(int row) {
        add(row);
    }

    /**
     * Clears the index-th set bit (0 is the lowest) and returns its row number, or -1 when the set
     * has fewer rows.
     */
    public int remove(int index) {
        for (int row = 0; row < length; row++) {
            if (BitUtil.getBit(words, row) == 1 && index-- == 0) {
                words[row >>> 5] &= ~(1 << (row & 31));
                count--;
                return row;
            }
        }
        return -1;
    }

    /**
     * Adds every row number from first to last, both included.
     */
    public void set(int first, int last) {
        for (int row = last; row >= first; row--) {
            add(row);
        }
    }

    public static BitmapSource intersect(BitmapSource a, BitmapSource b) {
        BitmapSource result = new BitmapSource(Math.min(a.length, b.length));
        for (int i = 0; i < result.words.length; i++) {
            result.words[i] = a.words[i] & b.words[i];
        }
        result.count = result.bitCount();
        return result;
    }

    /**
     * The rows of a that the list also holds.
     */
    public static BitmapSource intersect(BitmapSource a, BitmapFilter rows) {
        BitmapSource result = new BitmapSource(a.length);
        for (int i = 0; i < rows.size(); i++) {
            int row = rows.get(i);
            if (BitUtil.getBit(a.words, row) == 1) {
                result.add(row);
            }
        }
        return result;
    }
}
