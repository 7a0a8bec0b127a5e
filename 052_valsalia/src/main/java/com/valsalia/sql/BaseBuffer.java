package com.valsalia.sql;

/**
 * Base of the record buffers a table reads into: blockSize rows of columnCount columns, each
 * row sectorSize bytes long (a non-positive sectorSize means rows of any length). The pool key
 * is built from these three. count and position track the rows held and the current one; each
 * row carries a flag.
 */
public abstract class BaseBuffer {
    public int blockSize;

    public int columnCount;

    public int sectorSize;

    public int count;

    public int position;

    public boolean valid;

    protected int[] flags;

    protected BaseBuffer(int blockSize, int columnCount, int sectorSize) {
        this.blockSize = blockSize;
        this.columnCount = columnCount;
        this.sectorSize = sectorSize;
        this.flags = new int[blockSize];
    }

    protected void setFlag(int row, int flag) {
        flags[row] = flag;
    }

    /**
     * Empties the buffer before it goes back to its pool.
     */
    protected void reset() {
        count = 0;
        position = 0;
        valid = false;
        java.util.Arrays.fill(flags, 0);
    }
}
