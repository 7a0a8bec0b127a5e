package com.valsalia.rows;

import com.valsalia.global.IntSet;

/**
 * A set of row numbers.
 */
public class RowNumberSet extends IntSet {
    public RowNumberSet(int capacity) {
        super(capacity);
    }

    /** Adds the row numbers first to last. */
    public void addRange(int first, int last) {
        for (int i = first; i <= last; i++) {
            add(i);
        }
    }
}
