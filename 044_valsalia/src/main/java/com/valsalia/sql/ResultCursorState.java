/*
 * Cursor state over RowCache whose row order is the plan's sort order, also published as
 * tableOrder. When aggregates exist they are wrapped in an ExpressionSet for the given call type,
 * and release flushes the cursor before dropping it.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionSet;
import com.valsalia.expr.ResultBuilder;

import java.sql.SQLException;

class ResultCursorState
    extends RowCache {
  protected int[] indexMap = null;
  protected ResultBuilder cursor = null;
  protected ExpressionSet buffer= null;

  protected ResultCursorState(ResultPlan cp,RowSnapshot ps,Object[] parameters,int counter,int fetchSize,int callType) throws SQLException {
    super(ps,parameters,counter,fetchSize);
    indexMap = cp.rowSource.sortOrder;
    tableOrder = indexMap;
    if(ps.aggregates!=null){
      buffer=new ExpressionSet(ps.aggregates,callType);
    }
  }

  protected void release(){
    super.release();
    indexMap = null;
    if(cursor!=null){
      cursor.flush();
      cursor=null;
    }
  }
}
