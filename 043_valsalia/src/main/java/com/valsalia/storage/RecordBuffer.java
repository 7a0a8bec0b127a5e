package com.valsalia.storage;

import java.util.ArrayList;

/**
 * Fixed-length records kept in order, such as the upper-level keys of an index being rebuilt.
 * They are held in memory; the buffer size and block count of the constructor are the sizes the
 * caller plans with.
 */
public class RecordBuffer {
    private final int recordLength;
    private final int bufferSize;
    private final int blockCount;
    private ArrayList<byte[]> records;

    public RecordBuffer(int recordLength, int bufferSize, int blockCount) {
        this.recordLength = recordLength;
        this.bufferSize = bufferSize;
        this.blockCount = blockCount;
        records = new ArrayList<byte[]>();
    }

    /** An empty buffer for records like those of shape. */
    public RecordBuffer(RecordBuffer shape) {
        this(shape.recordLength, shape.bufferSize, shape.blockCount);
    }

    /** Appends a copy of the record's first recordLength bytes. */
    public void add(byte[] record) {
        records.add(java.util.Arrays.copyOf(record, recordLength));
    }

    public int size() {
        return records.size();
    }

    /** Copies record i into target. */
    public void get(int i, byte[] target) {
        System.arraycopy(records.get(i), 0, target, 0, recordLength);
    }

    public void close() {
        records = new ArrayList<byte[]>();
    }
}
