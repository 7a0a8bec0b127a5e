package com.valsalia.storage;

import java.util.ArrayList;

/**
 * Rows of one length gathered in memory while an index is built.
 */
public class BlockBuffer {
    private final int rowLength;
    private final ArrayList<byte[]> rows;

    /** Rows of ROWLENGTH bytes; CONTEXT and EXPECTED are the caller's block size and row count. */
    public BlockBuffer(int rowLength, Object context, int expected) {
        this.rowLength = rowLength;
        this.rows = new ArrayList<byte[]>(Math.max(16, expected));
    }

    public void add(byte[] row) {
        byte[] r = new byte[rowLength];
        System.arraycopy(row, 0, r, 0, Math.min(rowLength, row.length));
        rows.add(r);
    }

    public int getCount() {
        return rows.size();
    }

    /** Copies row I into ROW. */
    public void get(int i, byte[] row) {
        System.arraycopy(rows.get(i), 0, row, 0, Math.min(rowLength, row.length));
    }

    public void close() {
        rows.clear();
    }
}
