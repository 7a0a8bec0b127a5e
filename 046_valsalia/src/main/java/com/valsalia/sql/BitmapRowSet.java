package com.valsalia.sql;

import com.valsalia.global.NumberBytes;
import com.valsalia.global.RowBitmap;

/**
 * The records an index search found, in record order (TextTableStore.searchIndex with a
 * cursor-relative result): read one by one with getOffset, from the start again after reset.
 */
public class BitmapRowSet extends Column {
    private final RowBitmap rows;
    private int next = 1;

    /**
     * @param encoding character set of the searched keys
     * @param rows     the record numbers found, one bit a record
     */
    public BitmapRowSet(String encoding, RowBitmap rows) {
        super(encoding, rows, 0);
        this.rows = rows;
    }

    /** A row set holds record numbers, not values. */
    public ColumnValue getValue(int row) {
        return null;
    }

    /** The next record number found; -1 past the last. */
    public int getOffset() {
        int row = rows.nextRow(next);
        if (row >= 0) next = row + 1;
        return row;
    }

    public void reset() {
        next = 1;
    }

    public boolean isEmpty() {
        return rows.nextRow(1) < 0;
    }

    /** The next record number found, as NumberBytes writes an int; null past the last. */
    protected byte[] getBytes() {
        int row = getOffset();
        return row < 0 ? null : NumberBytes.toBytes(row);
    }

    protected int getType() {
        return 0;
    }
}
