package com.valsalia.global;

import java.util.Arrays;

/**
 * A set of row ids as bits, with a stored row count (-1 when it must be counted again).
 */
public class RowBitmap implements Callback {
    private int[] words;
    private int rowCount = -1;

    /** Room for row ids 0 to size. */
    public RowBitmap(int size) {
        words = new int[(Math.max(size, 0) >>> 5) + 1];
    }

    public RowBitmap(RowBitmap other) {
        words = other.words.clone();
        rowCount = other.rowCount;
    }

    public void set(int rowId) {
        int w = rowId >>> 5;
        if (w >= words.length)
            words = Arrays.copyOf(words, Math.max(w + 1, words.length * 2));
        words[w] |= 1 << (rowId & 31);
    }

    public void clear(int rowId) {
        int w = rowId >>> 5;
        if (w < words.length)
            words[w] &= ~(1 << (rowId & 31));
    }

    public boolean get(int rowId) {
        return BitArrays.bitAt(words, rowId) == 1;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /** The stored row count, counted from the bits when none is stored. */
    public int rowCount() {
        if (rowCount < 0)
            rowCount = cardinality();
        return rowCount;
    }

    /** How many bits are set. */
    public int cardinality() {
        int n = 0;
        for (int w : words)
            n += Integer.bitCount(w);
        return n;
    }

    /** The highest set row id + 1; 0 when none is set. */
    public int length() {
        for (int w = words.length - 1; w >= 0; w--)
            if (words[w] != 0)
                return (w << 5) + 32 - Integer.numberOfLeadingZeros(words[w]);
        return 0;
    }

    /** The words that hold the bits. */
    public int[] words() {
        return words;
    }

    /** The row ids set, ascending. */
    public IntList getRows() {
        IntList rows = new IntList(cardinality());
        int n = length();
        for (int i = 0; i < n; i++)
            if (get(i))
                rows.add(i);
        return rows;
    }

    /** The rows both hold. */
    public static RowBitmap intersect(RowBitmap a, RowBitmap b) {
        RowBitmap result = new RowBitmap(0);
        result.words = new int[Math.min(a.words.length, b.words.length)];
        for (int i = 0; i < result.words.length; i++)
            result.words[i] = a.words[i] & b.words[i];
        return result;
    }

    /** The rows of a that rows holds too. */
    public static RowBitmap intersect(RowBitmap a, BitmapIndex rows) {
        RowBitmap result = new RowBitmap(a.length());
        for (int i = 0; i < rows.size(); i++) {
            int id = rows.get(i);
            if (id >= 0 && a.get(id))
                result.set(id);
        }
        return result;
    }

    /** Takes a row number an index search hands on (IndexedQuery collects them so when lazy). */
    public void accept(int rowId) {
        set(rowId);
    }
}
