package com.valsalia.sql;

import com.dorlafen.global.BitVector;
import com.dorlafen.global.LongList;

/** A selection of row ids as a list. */
public class FilteredSelection extends RowSelection {
    private final LongList rows;
    private int position = -1;

    public FilteredSelection(String label, LongList rows, Object options) {
        super(label, options);
        this.rows = rows;
    }

    public long size() {
        return rows.size();
    }

    public void reset() {
        position = -1;
    }

    public boolean advance() {
        return ++position < rows.size();
    }

    public long getPosition() {
        return rows.get(position);
    }

    public BitVector getBits() {
        return rows.toBitVector();
    }
}
