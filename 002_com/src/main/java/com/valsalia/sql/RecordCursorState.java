/*
 * Cursor state with one int row size per slot, sized to fetchSize. Indexes run from 0 to fetchSize
 * - 1, and any other index throws ArrayIndexOutOfBoundsException.
 */
package com.valsalia.sql;

public class RecordCursorState extends RecordCursor {
    protected int[] slots;

    protected RecordCursorState(int fetchSize, int maxRows, int threadCount) {
        super(fetchSize, maxRows, threadCount);
        slots = new int[fetchSize];
    }

    protected int getRowSize(int index) {
        return slots[index];
    }

    protected void setRowSize(int index, int size) {
        slots[index] = size;
    }

}
