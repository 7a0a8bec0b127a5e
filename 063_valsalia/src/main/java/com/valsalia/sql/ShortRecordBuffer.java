package com.valsalia.sql;

/**
 * A row buffer that keeps one record number, the current row's (missing from the first commit,
 * written from AbstractTable and ResultTable): a block is read with position 0 on its first
 * record, and moving within the window moves baseRow and position together. 0 stands before
 * the first row, the row count + 1 after the last.
 */
public class ShortRecordBuffer extends RecordBuffer
{
    public int baseRow;

    public ShortRecordBuffer(int capacity, int columnCount, int recordLength)
    {
        super(capacity, columnCount, recordLength);
    }
}
