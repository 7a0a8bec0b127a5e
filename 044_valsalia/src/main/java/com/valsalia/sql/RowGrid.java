package com.valsalia.sql;

/**
 * A block of rows a cursor reads at once: how many it holds and has loaded, the row it stands on,
 * the width of a row, and the column values decoded so far per row, which setRange forgets when
 * the rows' bytes change.
 */
public class RowGrid {
    /** Rows the block can hold. */
    public int capacity;
    /** Rows loaded into the block. */
    public int count;
    /** The row of the block the cursor stands on. */
    public int offset;
    /** Bytes of one row. */
    public int rowLength;
    /** Rows to read ahead when the block is refilled. */
    public int patternPos;
    /** State of the last fill; 0 once the block is being refilled. */
    public int status;
    /** Decoded values by row and column. */
    public Object[][] values;
    /** Whether values holds the decoded value of a row and column. */
    public boolean[][] loaded;

    public RowGrid(int capacity, int columnCount, int rowLength) {
        this.capacity = capacity;
        this.rowLength = rowLength;
        this.patternPos = capacity;
        this.values = new Object[capacity][columnCount];
        this.loaded = new boolean[capacity][columnCount];
    }

    /** Forgets the decoded values of count rows from start. */
    public void setRange(int start, int count) {
        int end = Math.min(start + count, loaded.length);
        for (int i = Math.max(start, 0); i < end; i++) {
            for (int j = 0; j < loaded[i].length; j++) {
                loaded[i][j] = false;
                values[i][j] = null;
            }
        }
    }
}
