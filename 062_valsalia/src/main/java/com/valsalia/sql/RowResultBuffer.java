package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

/** Result grid that also keeps a whole row object for each slot.
 */
public abstract class RowResultBuffer
    extends ResultGrid {
  public Object [][] rows = null;
  /** The table row the buffer's first row is, as TableResultSet moves it and ExcelTable fills it. */
  public int position;
  /** Whether a read passes over rows another process has locked instead of refusing them. */
  public boolean skipLocked;
  public RowResultBuffer(int capacity, int cellCount) {
    super(capacity, cellCount);
    rows = new Object[capacity][];
  }

  /**
   * A null row clears the slot. An existing array of equal length is overwritten in place. Any
   * other row is copied into the slot. In every case, clearRows is applied afterwards.
   */
  protected void setRow(int indx, Object[] row) {
    if (row == null) {
      rows[indx] = null;
    }else if (rows[indx] != null && row.length == rows[indx].length) {
      System.arraycopy(row, 0, rows[indx], 0, row.length);
    }else {
      rows[indx] = ArrayUtil.copyArray(row);
    }
    this.clearRows(indx, 1);
  }

  protected abstract int getColumnCount(int i);
  protected abstract void setColumnCount(int i, int count);

  // Copies the first row of another buffer into this one and notifies listeners.
  protected void copyFrom(RowResultBuffer from) {
    // The cursor is reset to row 0 and updateCount to 1 before copying.
    this.cursor = 0;
    this.updateCount = 1;
    setColumnCount(0,from.getColumnCount(0));
    if (from.rows[0] != null) {
      if (this.rows[0] == null || this.rows[0].length != from.rows[0].length) {
        this.rows[0] = new Object[from.rows[0].length];
      }
      // After reallocation this row's length matches the source row, so copying by this length is
      // exact.
      System.arraycopy(from.rows[0], 0, this.rows[0], 0, this.rows[0].length);
    }
    else {
      this.rows[0] = null;
    }
    // These copies use this buffer's lengths, so the source's nulls and values arrays must be at
    // least as long.
    System.arraycopy(from.nulls[0], 0, this.nulls[0], 0, this.nulls[0].length);
    System.arraycopy(from.values[0], 0, this.values[0], 0, this.values[0].length);
    // Listeners are notified only after all data is copied.
    if (this.listeners != null) {
      for (int i = 0; i < this.listeners.length; i++) {
        this.listeners[i].markUnloaded(this.cursor);
      }
    }
  }
}
