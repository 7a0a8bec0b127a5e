/*
 * Buffer for query output. It takes its row index map and filter flag from a QueryPlan's options
 * and, when the procedure has aggregates, builds an ExpressionContext for them. release clears the
 * map and closes the value generator if one was set.
 */
package com.valsalia.sql;

import com.valsalia.expression.ExpressionContext;
import com.valsalia.expression.ValueGenerator;

import java.sql.SQLException;

/**
 * a buffer to receive results
 */
class ResultBuffer extends AbstractValueBuffer {
  protected int[] rowIndexes = null;
  protected ValueGenerator cursor = null;
  protected ExpressionContext lookahead = null;
  // whether a filter condition is specified
  protected boolean hasFilter = false;
  protected RowProvider source = null;
  
  /**
   * plan.options must be non-null. The filter and bindings reach the ExpressionContext only when a
   * subFilter is present; otherwise both are passed as null.
   */
  protected ResultBuffer(QueryPlan plan, ProcedureInfo procedure, Object[] values, int maxRows, int maxBufSize, int queryTimeout) throws SQLException {
    super(procedure, values, maxRows, maxBufSize);
    this.rowIndexes = plan.options.indexMap;
    if (procedure.aggregates != null) {
      lookahead = new ExpressionContext(procedure.aggregates, plan.options.subFilter == null ? null : plan.options.filter, plan.options.subFilter == null ? null : procedure.bindings, queryTimeout);
    }
    // Reflects options.filter alone, independent of whether a subFilter exists.
    hasFilter = plan.options.filter != null;
  }
  
  protected void release() {
    super.release();
    rowIndexes = null;
    // The generator is closed before being dropped, and the null check lets release run more than
    // once.
    if (cursor != null) {
      cursor.close();
      cursor = null;
    }
  }
}
