package com.valsalia.sql;

/**
 * Records of a table held in memory: rows of length bytes in data, the current one at row offset.
 */
public class RecordBuffer {
    public byte[] data;
    public int offset;
    public final int length;
    public final int fieldCount;
    /**
     * The record number of the current row.
     */
    public int recno;

    public RecordBuffer(RecordFile file) {
        this(file, 1);
    }

    public RecordBuffer(RecordFile file, int rows) {
        this.length = file.getRecordLength();
        this.fieldCount = file.getFieldCount();
        this.data = new byte[length * Math.max(rows, 1)];
    }

    /**
     * Makes row offset of records the current record, numbered recno.
     */
    public void load(int recno, byte[] records, int offset) {
        this.recno = recno;
        this.data = records;
        this.offset = offset;
    }
}
