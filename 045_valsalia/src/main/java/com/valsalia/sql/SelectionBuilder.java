package com.valsalia.sql;

import com.dorlafen.global.BitVector;
import com.dorlafen.global.LongList;

/** Joins the selections of two index conditions on one table. */
public final class SelectionBuilder {
    private SelectionBuilder() {
    }

    /** The rows of first that second also holds (both conditions met), in first's order. */
    public static RowSelection combine(String label, int keyColumn, RowSelection first, RowSelection second) {
        LongList others = new LongList(second.size());
        second.copyTo(others);
        BitVector bits = others.toBitVector();
        LongList rows = new LongList(first.size());
        first.reset();
        while (first.advance()) {
            if (bits.indexOf(first.getPosition()) >= 0) {
                rows.add(first.getPosition());
            }
        }
        return new FilteredSelection(label, rows, first.options);
    }
}
