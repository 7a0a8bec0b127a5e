package com.dorlafen.concurrent;

/**
 * Records of one length kept in order, each copied in as it is added and read back into the
 * caller's array, as an index is built level by level. They are held in memory; the storage the
 * caller names is not used.
 */
public class RecordBuffer {
    private final int length;
    private byte[] data;
    private int count;

    public RecordBuffer(int length, Object storage, int capacity) {
        this.length = length;
        this.data = new byte[length * Math.max(capacity, 1)];
    }

    public void add(byte[] record) {
        if ((count + 1) * length > data.length) {
            data = java.util.Arrays.copyOf(data, data.length * 2);
        }
        System.arraycopy(record, 0, data, count * length, length);
        count++;
    }

    public int size() {
        return count;
    }

    /** Copies record i into record. */
    public void get(int i, byte[] record) {
        System.arraycopy(data, i * length, record, 0, length);
    }

    public void close() {
        data = null;
        count = 0;
    }
}
