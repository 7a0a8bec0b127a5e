package com.valsalia.sql;

import java.util.Arrays;

/**
 * A block of rows that a cursor reads: per row, the entries of its columns (rowNumbers) and a
 * state flag per column (rowStates); position is the current row and size the rows it holds.
 * Written from its callers (ValueBlock; the cursors set lockFlag and status).
 */
public abstract class RowSourceBase {

  public int position, size, status;

  public transient boolean lockFlag;

  public Object[][] rowNumbers;

  public boolean[][] rowStates;

  protected RowSourceBase(int rows, int columns) {
    rowNumbers = new Object[rows][columns];
    rowStates = new boolean[rows][columns];
  }

  /** Marks count rows from row on as changed: their state flags are cleared. */
  protected void markChanged(int row, int count) {
    for (int r = row; r < row + count; r++) Arrays.fill(rowStates[r], false);
  }
}
