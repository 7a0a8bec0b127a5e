package com.valsalia.sql;

import com.valsalia.global.NumberBytes;
import com.valsalia.global.TypeCandidates;

/**
 * The records an index search found, in the order it found them (TextTableStore.searchIndex without a
 * cursor-relative result): read one by one with getOffset, from the start again after reset.
 */
public class ListRowSet extends Column {
    private final TypeCandidates rows;
    private final int type;
    private int position;

    /**
     * @param encoding character set of the searched keys
     * @param rows     the record numbers found
     * @param type     the search's kind (90: a unique index)
     */
    public ListRowSet(String encoding, TypeCandidates rows, int type) {
        super(encoding, rows, rows.size());
        this.rows = rows;
        this.type = type;
    }

    /** A row set holds record numbers, not values. */
    public ColumnValue getValue(int row) {
        return null;
    }

    /** The next record number found; -1 past the last. */
    public int getOffset() {
        return position < rows.size() ? rows.get(position++) : -1;
    }

    public void reset() {
        position = 0;
    }

    public boolean isEmpty() {
        return rows.size() == 0;
    }

    /** The next record number found, as NumberBytes writes an int; null past the last. */
    protected byte[] getBytes() {
        int row = getOffset();
        return row < 0 ? null : NumberBytes.toBytes(row);
    }

    protected int getType() {
        return type;
    }
}
