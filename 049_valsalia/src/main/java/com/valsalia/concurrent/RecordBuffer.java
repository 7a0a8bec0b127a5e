package com.valsalia.concurrent;

import java.util.Arrays;

/**
 * A list of fixed-length records kept in memory: appended, read back by position, then closed.
 * BTreeNode collects the separators of one tree level in it while it rebuilds an index. Written
 * from BTreeNode, which gives the record length, the records expected and the records to grow by.
 */
public class RecordBuffer {
    private final int recordLength;
    private final int growBy;
    private byte[] data;
    private int count;

    public RecordBuffer(int recordLength, int capacity, int growBy) {
        this.recordLength = recordLength;
        this.growBy = Math.max(growBy, 1);
        this.data = new byte[Math.max(capacity, 1) * recordLength];
    }

    public void append(byte[] record) {
        if ((count + 1) * recordLength > data.length)
            data = Arrays.copyOf(data, (count + growBy) * recordLength);
        System.arraycopy(record, 0, data, count++ * recordLength, recordLength);
    }

    public int size() {
        return count;
    }

    /** Copies record i into record. */
    public void get(int i, byte[] record) {
        System.arraycopy(data, i * recordLength, record, 0, recordLength);
    }

    public void close() {
        data = new byte[0];
        count = 0;
    }
}
