/*
 * Holds a cursor's buffered rows, its row index table and its query's aggregate functions, all
 * taken from the query and the block node at construction. Each aggregate is reset at that point,
 * so a new cursor starts from empty totals. releaseResources drops these references after the base
 * class has released its own.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;

/**
 * Row buffer that also carries the aggregate functions of its query.
 */

class RowCache extends CursorBase {
  protected int[][] rowIndexes = null;
  protected ResultCursor[][] bufferedRows = null;
  protected transient AggregateFunction[] handles;
  protected int position;
  protected ColumnChecker cursorSource = null;

  protected void releaseResources() {
    super.releaseResources();
    this.rowIndexes = null;
    this.handles = null;
    this.cursorSource = null;
    this.datas = null;
    if (bufferedRows != null) {
      // Clears each inner slot and row before dropping the outer array, so any other holder of
      // these arrays sees them emptied too.
      for (int i = 0; i < bufferedRows.length; ++i) {
        if (bufferedRows[i] != null) {
          for (int j = 0; j < bufferedRows[i].length; ++j) {
            if (bufferedRows[i][j] != null) {
              bufferedRows[i][j] = null;
            }
          }
          bufferedRows[i] = null;
        }
      }
      bufferedRows = null;
    }
  }

  protected RowCache(BlockNode node,
                  QueryBase rs, Object[] va, int win, int line) {
    super(rs, va, win, line);
    this.position = 0;
    if (rs.list != null) {
      // Copies the query's aggregate list into an array; a null list leaves handles null.
      this.handles = new AggregateFunction[rs.list.size()];
      rs.list.toArray(this.handles);
      for (int i = 0; i < this.handles.length; ++i) {
        this.handles[i].reset();
      }
    }
    this.cursorSource = node.filter;
    this.rowIndexes = node.keyMap;
  }
}
