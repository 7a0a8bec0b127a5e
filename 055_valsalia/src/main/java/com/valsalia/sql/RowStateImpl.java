/*
 * Row state that creates one AggregateFunction per entry of the request's plan and takes the
 * cursor's matcher and index matrix, all of which clearState drops along with the cell cache.
 */
package com.valsalia.sql;

import com.valsalia.cache.AggregateFunction;

class RowStateImpl extends RowState {
  protected int maxLen;
  protected int[][] colIndexes = (int[][]) null;
  protected ConditionMatcher schema = null;
  protected transient AggregateFunction[] dataBlocks;

  protected RowListCursor[][] cellCache = (RowListCursor[][]) null;
  protected RowStateImpl(PlanNode cursor, ResultBuffer request, Object[] scheme, int width, int rowCount) {
    super(request, scheme, width, rowCount);
    maxLen = 0;
	  // Without a plan dataBlocks stays null; with one, each aggregate filled from it is
	  // initialized before use.
	  if (request.plan != null) {
        dataBlocks = new AggregateFunction[request.plan.size()];
        request.plan.fillAggregates(dataBlocks);
        for (int i = 0; i < dataBlocks.length; i++) {
          dataBlocks[i].init();
        }
      }
	  schema = cursor.meta;
      colIndexes = cursor.matrix;
  }

  protected void clearState() {
    super.clearState();
    colIndexes = (int[][]) null;
    dataBlocks = null;
    schema = null;
    fields = null;
   // Nulls each cached cell and row before dropping the outer array.
   if (cellCache != null) {
      for (int i = 0; i < cellCache.length; i++) {
        if (cellCache[i] != null) {
          for (int j = 0; j < cellCache[i].length; j++) {
            if (cellCache[i][j] != null) {
              cellCache[i][j] = null;
            }
          }
          cellCache[i] = null;
        }
      }
      cellCache = (RowListCursor[][]) null;
    }
  }


}
