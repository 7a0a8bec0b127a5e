package com.valsalia.concurrent;

import com.dorlafen.global.ExceptionFactory;

import java.sql.SQLException;

/**
 * A list of byte records of one length, as an index is built bottom up: records are added at
 * the end and read back by position. capacity is how many records the caller expects; the list
 * grows in blocks of blockRecords.
 */
public class ByteRecordList {
    private final int recordSize;
    private final int blockRecords;
    private byte[] data;
    private int size;

    public ByteRecordList(int recordSize, int capacity, int blockRecords) {
        this.recordSize = recordSize;
        this.blockRecords = Math.max(blockRecords, 1);
        this.data = new byte[recordSize * Math.max(Math.min(capacity, this.blockRecords), 1)];
    }

    public int size() {
        return size;
    }

    /** Appends the first recordSize bytes of record. */
    public void add(byte[] record) {
        if ((size + 1) * recordSize > data.length) {
            byte[] grown = new byte[data.length + recordSize * blockRecords];
            System.arraycopy(data, 0, grown, 0, size * recordSize);
            data = grown;
        }
        System.arraycopy(record, 0, data, size * recordSize, recordSize);
        size++;
    }

    /** Copies record i into target. */
    public void get(int i, byte[] target) throws SQLException {
        if (i < 0 || i >= size) {
            throw ExceptionFactory.create("Record " + i + " is past the " + size + " records of the list", 0x22000);
        }
        System.arraycopy(data, i * recordSize, target, 0, recordSize);
    }

    public void close() {
        data = null;
        size = 0;
    }
}
