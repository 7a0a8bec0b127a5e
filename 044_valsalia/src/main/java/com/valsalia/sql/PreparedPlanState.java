/*
 * Per-execution state for a ResultPlan, built on RowCache. It takes the plan's column filter and
 * index map, and copies the snapshot's aggregates, resetting each one so every execution starts
 * from empty totals.
 */
package com.valsalia.sql;

import com.valsalia.expr.Aggregate;

class PreparedPlanState
    extends RowCache {
  protected int counter;
  protected int[][] columnMap = null;
  protected RowFilter plan = null;
  protected transient Aggregate[] handles=null;

  protected CellValue[][] cache = null;

  protected PreparedPlanState(ResultPlan cp,RowSnapshot ps,Object[] parameters,int counter,int fetchSize) {
    super(ps,parameters,counter,fetchSize);
    // The counter argument goes only to RowCache; this field always starts at 0.
    this.counter=0;
    if(ps.aggregates!=null){
      handles=new Aggregate[ps.aggregates.size()];
      ps.aggregates.copyInto(handles);

      for(int i=0;i<handles.length;i++){
        handles[i].reset();
      }
    }
    plan = cp.columnPlan;
    columnMap = cp.indexes;
  }

  /**
   * Drops the plan references and empties the cache row by row before discarding it.
   */
  protected void release() {
    super.release();
    columnMap = null;
    handles = null;
    plan = null;
    keys = null;
    if (cache != null) {
      for (int i = 0; i < cache.length; i++) {
        if (cache[i] != null) {
          for (int i2 = 0; i2 < cache[i].length; i2++) {
            if (cache[i][i2] != null) {
              cache[i][i2] = null;
            }
          }
          cache[i] = null;
        }
      }
      cache = null;
    }
  }
}
