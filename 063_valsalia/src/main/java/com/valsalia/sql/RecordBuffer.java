package com.valsalia.sql;

/**
 * A buffer of fetched rows (missing from the first commit; written from its subclasses and
 * callers). RecordSet hands an UpdateCallback context on as a RecordBuffer, so the buffer is
 * that grid of rows by slots; its subclasses add what they keep per row.
 */
public abstract class RecordBuffer extends UpdateCallback
{
    protected RecordBuffer(int rows, int slots, int count)
    {
        super(rows, slots, count);
    }
}
