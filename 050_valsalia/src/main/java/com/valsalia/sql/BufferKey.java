package com.valsalia.sql;

import java.util.Arrays;

/**
 * Base of the row buffers a table fills (RowBuffer2, BufferBase): room for bufferSize rows of
 * columnCount columns, the rows in use (firstRow, rowCount), a state per row and, per row and
 * column, a flag and a mark that the buffers copy along with the row.
 */
public class BufferKey {
    public final int bufferSize;
    public final int columnCount;
    public int firstRow;
    public int rowCount;
    /** Whether a held row was changed; cleared when the buffer is taken from its table's pool. */
    public boolean modified;
    /**
     * Set when a query reads the _LockFlag_ column (AbstractResultSet): its reads show locked rows
     * rather than wait for them (XmlTableStore.readRows).
     */
    public boolean locked;
    /** Set when SELECT() names the result's work area (ExpressionBinder2, function 90). */
    public boolean selected;
    protected final int[] rowStates;
    public final boolean[][] rowFlags;
    public final boolean[][] rowMarks;

    public BufferKey(int bufferSize, int columnCount) {
        this.bufferSize = bufferSize;
        this.columnCount = columnCount;
        rowStates = new int[bufferSize];
        rowFlags = new boolean[bufferSize][columnCount];
        rowMarks = new boolean[bufferSize][columnCount];
    }

    protected void setRowState(int row, int state) {
        rowStates[row] = state;
    }

    /**
     * Clears the state, flags and marks of count rows from from, as a fetch into them begins
     * (TableBase.loadRow, LockingTable.readRows).
     */
    public void initRows(int from, int count) {
        for (int i = from; i < Math.min(from + count, bufferSize); i++) {
            rowStates[i] = 0;
            Arrays.fill(rowFlags[i], false);
            Arrays.fill(rowMarks[i], false);
        }
    }

    /** Empties the buffer: no rows in use, every state, flag and mark cleared. */
    public void clear() {
        firstRow = 0;
        rowCount = 0;
        Arrays.fill(rowStates, 0);
        for (int i = 0; i < bufferSize; i++) {
            Arrays.fill(rowFlags[i], false);
            Arrays.fill(rowMarks[i], false);
        }
    }
}
