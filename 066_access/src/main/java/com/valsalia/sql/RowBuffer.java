package com.valsalia.sql;

/**
 * Rows read together, with the state of each slot (RowStatus).
 */
public class RowBuffer {
    public final Record[] records;
    public final int[] states;

    public RowBuffer(Record[] records) {
        this.records = records;
        this.states = new int[records.length];
    }
}
