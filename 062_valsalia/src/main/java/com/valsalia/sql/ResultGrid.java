/*
 * Caches a rectangular block of rows as parallel value and null-flag arrays, with listeners told
 * when rows are cleared and a chain of SQL warnings. reset clears state other than the row arrays.
 */
package com.valsalia.sql;

import java.sql.SQLWarning;

public abstract class ResultGrid {

	public transient boolean stale = false;

    // Number of rows.
    public int rowCount;

    // Number of columns.
    public int columnCount;

    public int cursor;

    public int updateCount;

    protected RowValueHolder listeners[];

    public Object values[][] = null; // Cached rows, row major order.

    public boolean nulls[][] = (boolean [][]) null; // Row flags, row major order.

    private SQLWarning warning = null;// Warning chain.

    public ResultGrid(int rowcount, int columncount) {
        rowCount = rowcount;
        columnCount = columncount;
        // Both arrays are allocated to full size up front, one inner array per row.
        nulls = new boolean[ rowcount][ columncount];
        values = new Object[ rowcount][ columncount];
    }

    public void clearRows(int index, int rows) {
        // Only null flags are reset and listeners told each row is unloaded; values stay in place.
        // E.g. index 4, rows 3 clears rows 4 to 6; rows 0 clears nothing.
        if (rows == 1) { // one row only
            for (int i = 0; i < columnCount; i++) { // column
                nulls[index][i] = false;
            }
            if (listeners != null) {
                for (int i = 0; i < listeners.length; i++) // reset row stat
                {
                    listeners[i].markUnloaded(index);
                }
            }
        } else {
            int toPos = rows + index;

            for (int i = index; i < toPos; i++) { // rows
                for (int j = 0; j < columnCount; j++) { // column
                    nulls[i][j] = false;
                }
            }
            if (listeners != null) {
                for (int i = index; i < toPos; i++) // rows
                {
                    for (int j = 0; j < listeners.length; j++) // reset row stat
                    {
                        listeners[j].markUnloaded(i);
                    }
                }
            }
        }
    }

    protected SQLWarning getWarning() {
        return warning;
    }

    public void addWarning(SQLWarning sqlwarning) {
        if (warning == null) {
            warning = sqlwarning;
        } else {
            // setNextWarning appends to the end of the chain headed by the first warning.
            warning.setNextWarning(sqlwarning);
        }
    }

    protected void clearWarning() {
        warning = null; // Clear warning chain.
    }

    protected void reset() {
        // rowCount, columnCount, cursor and the cached arrays are left as they are.
        warning = null;
        listeners = null;
        updateCount = 0;
        stale = false;
    }

}
