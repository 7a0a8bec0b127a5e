/*
 * A LongColumn whose rows can each have a RowValueListener, which is told when the row is cleared
 * or is given another table's row value.
 */
package com.valsalia.sql;

public class ListenedTable
    extends LongColumn {
  public transient RowValueListener[] listeners = null;

  public ListenedTable(int capacity, int height, int width) {
    super(capacity, height, width);
  }

  @Override
  public void clearRange(int rowIndex, int columnIndex) {
    super.clearRange(rowIndex, columnIndex);
    if (this.listeners != null && listeners[rowIndex] != null)
      listeners[rowIndex].onClear();
  }

  @Override
  protected void copyFrom(ResultTable src) {
    // The listeners array is indexed by row. The source must be a ListenedTable, or the cast
    // throws.
    if (this.listeners != null && listeners[this.currentRow] != null) {
      listeners[this.currentRow].onValue( ( (ListenedTable) src).listeners[src.currentRow]);
    }
  }
}
