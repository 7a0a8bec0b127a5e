package com.valsalia.sql;

import java.sql.SQLWarning;
import java.util.Arrays;

/**
 * A block of a table's rows as a cursor holds them: the rows' fixed-length bytes one after the
 * other (rowSize each), the row the cursor is on, the column values already worked out of the
 * bytes (assigned[row][column] tells which), and the warnings the reads gave.
 */
public class RowBuffer {
    public byte[] data;
    public int rowSize;
    public int currentRow;
    public boolean[][] assigned;
    public Object[][] values;
    /** Set when the rows are read without testing their record locks. */
    public boolean skipLockCheck;
    private SQLWarning warnings;

    /** Room for rows rows of columns values and rowSize bytes each, the cursor on the first. */
    public RowBuffer(int rows, int columns, int rowSize) {
        this.rowSize = rowSize;
        data = new byte[rows * rowSize];
        assigned = new boolean[rows][columns];
        values = new Object[rows][columns];
    }

    /** Marks count rows from first as changed: their values are to be worked out of the bytes again. */
    public void markRows(int first, int count) {
        for (int r = first; r < first + count && r < assigned.length; r++) {
            Arrays.fill(assigned[r], false);
            Arrays.fill(values[r], null);
        }
    }

    public void addWarning(SQLWarning warning) {
        if (warnings == null) warnings = warning;
        else warnings.setNextWarning(warning);
    }
}
