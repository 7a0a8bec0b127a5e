package com.valsalia.sql;

/**
 * A page of a table of fixed-length records, as OverlayRowSet lays its overlay rows over it:
 * recordCount records of up to recordLength bytes each in data, record i at i * recordLength, its
 * own length in lengths[i].
 */
public class RecordBuffer {
    public int recordCount;
    public final int recordLength;
    public final byte[] data;
    public final int[] lengths;

    public RecordBuffer(int capacity, int recordLength) {
        this.recordLength = recordLength;
        this.data = new byte[capacity * recordLength];
        this.lengths = new int[capacity];
    }
}
