package com.valsalia.sql;

import com.valsalia.expr.AggregateCall;
import com.valsalia.expr.CursorState;

/**
 * A cursor that joins a query's sources row by row, with no sort (missing from the first commit,
 * written from QueryPlanner, which makes it for a query without ORDER BY, GROUP BY or DISTINCT,
 * and from StatementResult): the join depth it stopped at, the restricted position sets per
 * level, the select columns each source level computes, and the query's aggregate calls, which
 * every joined row accumulates.
 */
class DirectCursor extends CursorState {
    protected int depth;
    protected BaseValue[][] rowSets;
    protected int[][] sourceColumns;
    protected AggregateCall[] aggregates;
    protected JoinPlan plan;

    protected DirectCursor(CompiledQuery query, SelectContext context, Object[] values, int maxRows, int fetchSize) {
        super(values, maxRows, context.having, context.aggregated);
        plan = query.plan;
        if (context.rowList != null) {
            aggregates = new AggregateCall[context.rowList.size()];
            for (int i = 0; i < aggregates.length; i++)
                aggregates[i] = (AggregateCall) context.rowList.get2(i);
        }
    }

    public void close() {
        rowSets = null;
    }
}
