/*
 * Cursor state for a compiled query: on construction it loads the context's row list into a fresh
 * array of aggregate calls, resets each, and takes the query's plan and source-column map; release
 * drops these references and empties the row cache.
 */
package com.valsalia.sql;

import com.valsalia.expr.AggregateCall;

class CachedRow extends CursorBase
{
  protected int position;
  protected int[][] keyMap = (int[][])null;
  protected JoinPlan bindings = null;
  protected transient AggregateCall[] cells;
  protected BaseValue[][] rowCache = (BaseValue[][])null;

  protected CachedRow(CompiledQuery query,SelectContext context,Object[] rowObjects,int index,int count)
  {
    super(context, rowObjects, index, count);
    position = 0;
    // With no row list, cells stays null and no aggregate is reset.
    if (context.rowList != null)
    {
      cells = new AggregateCall[context.rowList.size()];
      context.rowList.loadFrom(cells);
      for (int n = 0; n < cells.length; ++n)
      {
        cells[n].reset();
      }
    }
    bindings = query.plan;
    keyMap = query.sourceColumns;
  }

  protected void release()
  {
    super.release();
    keyMap = (int[][])null;
    cells = null;
    bindings = null;
    rowBuffer = null;
    if (rowCache != null)
    {
      // Every cell and every inner array is nulled before the outer array itself is dropped.
      for (int n = 0; n < rowCache.length; ++n)
      {
        if (rowCache[n] != null)
        {
          for (int n2 = 0; n2 < rowCache[n].length; ++n2)
          {
            if (rowCache[n][n2] != null)
            {
              rowCache[n][n2] = null;
            }
          }
          rowCache[n] = null;

        }
      }
      rowCache = (BaseValue[][])null;
    }

  }
}
