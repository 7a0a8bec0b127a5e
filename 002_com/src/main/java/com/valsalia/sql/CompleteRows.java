package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.IntList;

/**
 * A cursor over a list of row numbers (IntList), as RowIndexSet hands out its rows and ValueWriter
 * a small intersection; ValueWriter is the cursor over ranges. Written from those callers and
 * ValueWriter (in no file). While read-only, the first change works on a copy of the list.
 */
public class CompleteRows extends ResultCursor {
    protected transient IntList buffer;

    public int rowCount() {
        return buffer.getSize();
    }

    public CompleteRows(IntList rows, boolean readOnly, int direction) {
        super(readOnly, direction);
        buffer = rows;
    }

    private void ensureOwn() {
        if (readOnly) {
            buffer = new IntList(buffer);
            readOnly = false;
        }
    }

    public void insertRow(byte[] bytes) {
        truncateAt(ByteCodec.toInt(bytes));
    }

    /** Adds a row number. */
    public synchronized void truncateAt(int row) {
        ensureOwn();
        buffer.add(row);
    }

    public synchronized void deleteAt(int index) {
        ensureOwn();
        buffer.removeAt(index);
    }

    public synchronized void setBytesAt(int index, byte[] bytes) {
        ensureOwn();
        buffer.set(index, ByteCodec.toInt(bytes));
    }

    protected int getIntAt(int index) {
        return buffer.get(index);
    }
}
