package com.valsalia.sql;

/**
 * The rows a cursor holds: their records (recordLength bytes each), row ids and states, the
 * current row, and whether the rows are locked already.
 */
public class RowBuffer {
    public byte[][] records;
    public byte[][] rowIds;
    public int current;
    public int recordLength;
    public boolean locked;
    public int[] states;

    /** Sets the state of row (1 after the table changed it). */
    public void setState(int row, int state) {
        if (states == null || states.length <= row) {
            states = java.util.Arrays.copyOf(states == null ? new int[0] : states, Math.max(row + 1, records == null ? 0 : records.length));
        }
        states[row] = state;
    }
}
