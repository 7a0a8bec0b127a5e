package com.valsalia.file;

/**
 * A growing list of fixed-length records, as the index builders collect the entries of each
 * level.
 */
public class RecordBuffer {
    private final int recordLength;
    private byte[] data;
    private int count;

    /**
     * @param recordLength the length of every record
     * @param tempStore the temporary store size the key source offers; the records stay in memory
     * @param capacity the records room is first made for
     */
    public RecordBuffer(int recordLength, int tempStore, int capacity) {
        this.recordLength = recordLength;
        this.data = new byte[recordLength * Math.max(capacity, 1)];
    }

    public void append(byte[] record) {
        if ((count + 1) * recordLength > data.length)
            data = java.util.Arrays.copyOf(data, data.length * 2 + recordLength);
        System.arraycopy(record, 0, data, count * recordLength, recordLength);
        count++;
    }

    public void add(byte[] record) {
        append(record);
    }

    /**
     * Copies record i into record.
     */
    public void read(int i, byte[] record) {
        System.arraycopy(data, i * recordLength, record, 0, recordLength);
    }

    public void get(int i, byte[] record) {
        read(i, record);
    }

    public int size() {
        return count;
    }

    public void close() {
        data = null;
        count = 0;
    }
}
