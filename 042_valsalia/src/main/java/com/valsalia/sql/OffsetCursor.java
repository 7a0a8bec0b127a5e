/*
 * Shifts the record numbers of a read-ahead cursor: setRange stores readlimitBase0 minus
 * startSeq1, and toRecord adds that offset, so setRange(3, 10) makes index 2 map to record 9.
 */
package com.valsalia.sql;

/**
 * Offset a cursor.
 *
 */
public class OffsetCursor extends ReadAheadCursor {
    protected int offset = 0;

    public OffsetCursor(int countBase0, int count, int readaheadSize) {
        super(countBase0, count, readaheadSize);
    }

    @Override
    protected int toRecord(int i) {
        return offset + i;
    }

    @Override
    protected void setRange(int startSeq1, int readlimitBase0) {
        offset = readlimitBase0 - startSeq1;
    }

}
