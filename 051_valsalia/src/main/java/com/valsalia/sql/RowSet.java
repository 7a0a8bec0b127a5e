package com.valsalia.sql;

/**
 * A block of fixed-length rows read from a table: the raw bytes of rowCount rows of rowLength
 * bytes each in data, position the current row, and per row and column the changed values
 * waiting to be written.
 */
public class RowSet implements Session {
    public int status;
    public int rowCount;
    public int position;
    public int rowLength;
    public byte[] data;
    public boolean[][] changed;
    public Object[][] values;

    /**
     * @param count number of rows
     * @param columnCount number of columns
     * @param rowLength bytes of one row
     */
    public RowSet(int count, int columnCount, int rowLength) {
        this.rowLength = rowLength;
        data = new byte[count * rowLength];
        changed = new boolean[count][columnCount];
        values = new Object[count][columnCount];
    }

    /** Makes start the current row and drops the pending changes of count rows from it. */
    public void setRange(int start, int count) {
        position = start;
        resetRows(start, count);
    }

    /** Drops the pending changes of count rows from start. */
    public void resetRows(int start, int count) {
        int end = Math.min(changed.length, start + count);
        for (int r = Math.max(0, start); r < end; r++) {
            java.util.Arrays.fill(changed[r], false);
            java.util.Arrays.fill(values[r], null);
        }
    }
}
