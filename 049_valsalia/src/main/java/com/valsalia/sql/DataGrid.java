/*
 * Holds a fixed rows-by-columns grid of values with a matching grid of boolean flags, plus a chain
 * of SQL warnings. Subclasses fill the grids, and clearRange resets the flags for a run of rows.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

public abstract class DataGrid
{
    public transient boolean modified = false;
    public int rows, cols, capacity, position, count;
    public Object[][] values = null;
    public boolean[][] flags = null;

    private SQLWarning warnings = null;

    public DataGrid(int rows, int cols, int capacity) {
        this.rows = rows;
        this.cols = cols;
        this.capacity = capacity;

        flags = new boolean[rows][cols];
        values = new Object[rows][cols];
    }

    /**
     * Clears the flags of rows row through row+count-1 in every column; for example row 2, count 3
     * clears rows 2, 3 and 4, and a count of 0 clears nothing.
     */
    public void clearRange(int row, int count) {
        if(count == 1) {
            for(int j = 0;j < cols;j++)
                flags[row][j] = false;
        } else {
            for(int i = row;i < row + count;i++)
                for(int j = 0;j < cols;j++)
                    flags[i][j] = false;
        }
    }

    protected SQLWarning getWarnings() {
        return warnings;
    }

    public void addWarning(SQLWarning warning) {
        // The first warning becomes the head; later ones are chained on through setNextWarning on
        // that head.
        if (this.warnings == null) {
            this.warnings = warning;
        } else
            this.warnings.setNextWarning(warning);
    }

    protected void clearWarnings() {
        this.warnings = null;
    }
}
