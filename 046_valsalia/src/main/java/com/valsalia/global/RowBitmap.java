package com.valsalia.global;

import java.util.BitSet;

/**
 * The record numbers an index search finds, as one bit per record of the table, so that they come
 * back in record order.
 */
public class RowBitmap implements RowCollector {
    private final BitSet rows;

    /** @param recordCount records of the table */
    public RowBitmap(int recordCount) {
        rows = new BitSet(Math.max(recordCount, 0) + 1);
    }

    public void add(int recordNumber) {
        rows.set(recordNumber);
    }

    /** The first record number found at or after from; -1 when there is none. */
    public int nextRow(int from) {
        return rows.nextSetBit(from);
    }
}
