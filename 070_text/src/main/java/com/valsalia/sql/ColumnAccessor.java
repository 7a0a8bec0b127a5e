package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A column as a cursor shows it: its definition, and its value at the cursor's current row.
 */
public abstract class ColumnAccessor extends ColumnDefinition {
  private int mode;

  /** How values are handed out; 1 is as read. */
  public void setMode(int mode) {
    this.mode = mode;
  }

  public abstract Object getValue() throws SQLException;

  /** Characters needed to show any value of the column. */
  public int getDisplaySize() throws SQLException {
    return getPrecision() > 0 ? getPrecision() : getLength();
  }
}
