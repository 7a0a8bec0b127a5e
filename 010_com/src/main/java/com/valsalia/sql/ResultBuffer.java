/*
 * A row buffer for aggregate results. It takes its own reset copy of the table's aggregate
 * functions and shares the column filter and ranges of the prepared result. releaseBuffers drops
 * all of these, including the grid of value cursors.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;

class ResultBuffer
    extends RowBuffer {
  protected int rowCount;
  protected int[][] indexes = (int[][]) null;
  protected ColumnFilter table = null;
  /**
   * For aggregate functions.
   */
  protected transient AggregateFunction[] lobs;
  protected ValueCursor[][] cells = (ValueCursor[][]) null;

  /**
   *
   * @param ps PreparedResult
   * @param table WrappedTable
   * @param args Object[]
   * @param startk int
   * @param endk int
   */
  protected ResultBuffer(PreparedResult ps,
                         WrappedTable table,
                         Object[] args,
                         int startk, int endk) {
    super(table, args, startk, endk);
    rowCount = 0;
    if (table.order != null) {
      // The functions are copied out of the table's order, so the copy holds the same number of
      // entries as the order has.
      lobs = new AggregateFunction[table.order.getSize()];
      table.order.copyInto(lobs);
      for (int i = 0; i < lobs.length; ++i) {
        // Each function is reset, so this buffer starts without state from earlier runs.
        lobs[i].reset();
      }
    }
    this.table = ps.metadata;
    // The ranges array is shared with the prepared result, not copied.
    this.indexes = ps.ranges;
  }

  @Override
  protected void releaseBuffers() {
    super.releaseBuffers();
    indexes = (int[][]) null;
    lobs = null;
    table = null;
    this.rowValues = null;
    if (cells != null) {
      // Each cell is nulled first and then each row, leaving no cursor reachable through this
      // buffer.
      for (int i = 0; i < cells.length; i++) {
        if (cells[i] != null) {
          for (int j = 0; j < cells[i].length; ++j) {
            if (cells[i][j] != null) {
              cells[i][j] = null;
            }
          }
          cells[i] = null;
        }
      }
      cells = (ValueCursor[][]) null;
    }

  }

}
