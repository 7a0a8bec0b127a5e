package com.valsalia.sql;

import com.valsalia.expr.ValueRef;

/**
 * A prepared INSERT, a query-held object (missing from the first commit; written from QueryPlanner,
 * which makes it in prepareInsert and runs it in executeInsert, and InternalConnection, which prepares its literal
 * rows): the statement's context, whose one source is the table, the target columns, and where the
 * rows come from: literal rows (their expressions, and their values evaluated at prepare time), a
 * compiled query, or a bound parameter that yields a result set.
 */
class InsertPlan extends TableBase {
    protected final int[] columns;
    protected final Object[][] rows;
    protected final Object[][] values;
    protected final CompiledQuery query;
    protected final ValueRef source;

    InsertPlan(QueryContext context, int[] columns, Object[][] rows, Object[][] values, CompiledQuery query,
            ValueRef source) {
        this.context = context;
        this.columns = columns;
        this.rows = rows;
        this.values = values;
        this.query = query;
        this.source = source;
    }
}
