package com.valsalia.sql;

/**
 * Base of the record buffers a table reads into: blockSize rows of columnCount columns, each
 * row sectorSize bytes long (a non-positive sectorSize means rows of any length). The pool key
 * is built from these three. count and position track the rows held and the current one. The
 * values decoded from a row's cells are kept, each with a flag that it is loaded, until the row
 * is marked as holding new data.
 */
public abstract class BaseBuffer {
    public int blockSize;

    public int columnCount;

    public int sectorSize;

    public int count;

    public int position;

    public boolean valid;

    /** Per row and column, the decoded value of the cell. */
    public Object[][] values;

    /** Per row and column, whether values holds the cell's decoded value. */
    public boolean[][] loaded;

    /** Warnings the rows' reading raised, in the order they came. */
    public java.sql.SQLWarning warnings;

    public void addWarning(java.sql.SQLWarning w) {
        if (warnings == null) {
            warnings = w;
        } else {
            warnings.setNextWarning(w);
        }
    }

    /** A cursor of this buffer's rows that a result set over its one table takes in place of its own. */
    private RowCursor pending;

    /** The cursor a result set takes on its next move (CursorRefresher), or null. */
    public RowCursor getPending() {
        return pending;
    }

    /** Drops the pending cursor once a result set has taken it. */
    public void release() {
        pending = null;
    }

    protected BaseBuffer(int blockSize, int columnCount, int sectorSize) {
        this.blockSize = blockSize;
        this.columnCount = columnCount;
        this.sectorSize = sectorSize;
        this.values = new Object[blockSize][columnCount];
        this.loaded = new boolean[blockSize][columnCount];
    }

    /**
     * Rows start to start + n - 1 hold new data: their decoded values are dropped.
     */
    public void markRange(int start, int n) {
        for (int row = start; row < start + n && row < loaded.length; row++) {
            java.util.Arrays.fill(loaded[row], false);
            java.util.Arrays.fill(values[row], null);
        }
    }

    /**
     * Empties the buffer before it goes back to its pool.
     */
    protected void reset() {
        count = 0;
        position = 0;
        valid = false;
        markRange(0, blockSize);
    }
}
