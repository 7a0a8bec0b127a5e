package com.valsalia.sql;

/**
 * A block of rows together with the record position of its first row.
 */
public class BlockCursor extends RowSet {
    /**
     * Set by fetchRecords to the first record read, or to one past the last record when none was
     * read.
     */
    public int position = 0;

    /**
     * Create a row array
     * 
     * @param count
     *            Number of rows
     * @param columnCount
     *            Number of columns
     */
    public BlockCursor(int count, int columnCount, int bufferSize) {
        super(count, columnCount, bufferSize);
    }

}
