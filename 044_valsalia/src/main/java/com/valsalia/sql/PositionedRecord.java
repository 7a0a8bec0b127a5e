package com.valsalia.sql;

/**
 * Byte block that also records the number of its first row, which fetchRecord sets.
 */
public class PositionedRecord
extends ByteBlock {
    public int rowNumber = 0;

    protected PositionedRecord(int capacity, int recordSize, int flags) {
        super(capacity, recordSize, flags);
    }
}
