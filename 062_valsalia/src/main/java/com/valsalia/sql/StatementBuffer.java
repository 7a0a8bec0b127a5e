/*
 * Buffer for statement results. It shares the row filter and cell index map of a QueryPlan and
 * holds the procedure's aggregate functions, reset, in an array. release drops every reference,
 * including the value array and the two-level grid of row cursors.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;

/**
 * a buffer for query results and their aggregate cursors
 */
class StatementBuffer extends AbstractValueBuffer {
  protected int[][] cellIndexes = null;
  protected int cursorPos;
  protected RowFilter storage = null;
  protected transient AggregateFunction[] cursors;
  protected RowCursor[][] cells = null;

  protected StatementBuffer(QueryPlan plan, ProcedureInfo procedure, Object[] values, int maxRows, int maxBufSize) {
    super(procedure, values, maxRows, maxBufSize);
    cursorPos = 0;
    if (procedure.aggregates != null) {
      // The procedure's aggregate objects go into this array by reference and are reset, so any
      // state they carried is cleared when a buffer is built.
      cursors = new AggregateFunction[procedure.aggregates.size()];
      procedure.aggregates.copyInto(cursors);
      for (int i=0;i<cursors.length;i++) {
        cursors[i].reset();
      }
    }
    // Both are the plan's own objects, not copies, so the buffer keeps them until release even
    // after the plan is released.
    storage = plan.storage;
    cellIndexes = plan.cellIndexes;
  }

  protected void release() {
    super.release();
    cellIndexes = null;
    cursors = null;
    storage = null;
    values = null;
    if (cells != null) {
      // Each cursor slot and each row array is nulled before the grid itself, and null rows are
      // skipped.
      for (int x=0;x<cells.length;x++){
        if(cells[x]!=null){
          for (int y=0;y<cells[x].length;y++){
            if(cells[x][y]!=null){
              cells[x][y] = null;
            }
          }
          cells[x] = null;
        }
      }
      cells = null;
    }
  }
}
