package com.valsalia.sql;

/**
 * A buffer of fetched rows (missing from the first commit; written from its subclasses and
 * callers). RecordSet hands an UpdateCallback context on as a RecordBuffer, so the buffer is
 * that grid of rows by slots; its subclasses add what they keep per row. data holds capacity
 * records of recordLength bytes, count of them read, position the current one; the grid caches
 * each row's decoded column values (values) and whether they are decoded yet (flags).
 */
public abstract class RecordBuffer extends UpdateCallback
{
    public byte[] data;
    public int position;
    public int capacity;
    public int columnCount;
    public int recordLength;
    /** Set once a read has reached the end of the table. */
    public boolean endOfData;
    /** Set when the rows are read without testing the other sessions' record locks. */
    public boolean skipLockCheck;

    protected RecordBuffer(int capacity, int columnCount, int recordLength)
    {
        super(capacity, columnCount, 0);
        this.capacity = capacity;
        this.columnCount = columnCount;
        this.recordLength = recordLength;
        this.data = new byte[capacity * recordLength];
    }

    /**
     * Rows start to start+rows-1 of data are (re)filled: their decoded values no longer hold.
     */
    public void prepare(int start, int rows)
    {
        clearRange(start, Math.min(rows, offset - start));
    }
}
