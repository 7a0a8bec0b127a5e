/*
 * Keeps a rows-by-columns grid of values and a matching grid of cleared flags, both fixed in size
 * by the constructor, plus a chain of SQL warnings and a set of row listeners. clearRows resets
 * the flags for a run of rows and then notifies the listeners row by row.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

public abstract class AbstractGrid {

    public transient boolean dirty = false;

    public int
        rowCount,
        columnCount,
        position,
        state;

    public Object[][] values = null;

    public boolean[][] cleared = null;

    protected RowData[] listeners;

    private SQLWarning warning = null;

    /**
     * The run is row to row+count-1 and must fit inside the grid; a count of zero or less changes
     * nothing. All flags are reset before any listener is told, so row 3 with count 2 clears rows
     * 3 and 4, then calls invalidate(3) and invalidate(4) on each listener.
     */
    public void clearRows(int row, int count) {
        if (count == 1) {
            for (int i = 0; i < columnCount; i++) {
                cleared[row][i] = false;
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.length; i++) {
                    listeners[i].invalidate(row);
                }
            }
        }
        else {
            int max = count + row;
            for (int r = row; r < max; r++) {
                for (int c = 0; c < columnCount; c++) {
                    cleared[r][c] = false;
                }
            }
            if (listeners != null) {
                for (int r = row; r < max; r++) {
                    for (int i = 0; i < listeners.length; i++) {
                        listeners[i].invalidate(r);
                    }
                }
            }
        }
    }

    protected SQLWarning getWarning() {
        return warning;
    }

    /**
     * The first warning starts the chain; later ones go through setNextWarning, which adds them at
     * the end of the chain.
     */
    public void addWarning(SQLWarning warn) {
        if (warning == null) {
            warning = warn;
        }
        else {
            warning.setNextWarning(warn);
        }
    }

    protected void clearWarning() {
        warning = null;
    }

    // Drops the warning chain and the listeners and resets the row state.
    protected void reset() {
        warning = null;
        listeners = null;
        state = 0;
        dirty = false;
    }

    public AbstractGrid(int rowCount,int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;

        cleared = new boolean[rowCount][columnCount];
        values = new Object[rowCount][columnCount];
    }



}
