/*
 * Row buffer of object arrays on top of Handle, with per-row lengths kept by subclasses through
 * getLength and setLength.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;

public abstract class RowWindow
    extends Handle {

  public Object[][] rows = null;

  public RowWindow(int countOfRows, int countOfColumns) {
    super(countOfRows, countOfColumns);
    rows = new Object[countOfRows][];
  }

  /**
   * A null objs empties the row; otherwise the row's array is reused when the lengths match and
   * replaced by a copy when they differ.
   */
  protected void setRow(int row, Object[] objs) {
    if (objs == null) {
      rows[row] = null;
    }
    else if (rows[row] == null || objs.length != rows[row].length) {
      rows[row] = ArrayOps.copyOf(objs);
    }
    else {
      System.arraycopy(objs, 0, rows[row], 0, objs.length);
    }
    clearRows(row, 1);
  }

  protected abstract int getLength(int row);

  protected abstract void setLength(int row, int len);

  /**
   * Makes this a one-row window holding buf's first row: its length, objects, null flags and
   * values, reusing the array when lengths match; each listener then gets clearLoaded for row 0.
   */
  protected void copyFrom(RowWindow buf) {
    currentRow = 0;
    rowCount = 1;
    setLength(0, buf.getLength(0));
    if (buf.rows[0] != null) {
      if (rows[0] == null || rows[0].length != buf.rows[0].length) {
        rows[0] = new Object[buf.rows[0].length];
      }
      System.arraycopy(buf.rows[0], 0, rows[0], 0, rows[0].length);
    }
    else {
      rows[0] = null;
    }
    System.arraycopy(buf.nullFlags[0], 0, nullFlags[0], 0, nullFlags[0].length);
    System.arraycopy(buf.values[0], 0, values[0], 0, values[0].length);
    if (listeners != null) {
      for (int i = 0; i < listeners.length; i++) {
        listeners[i].clearLoaded(currentRow);
      }
    }
  }
}
