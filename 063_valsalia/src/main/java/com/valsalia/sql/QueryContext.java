package com.valsalia.sql;

import com.valsalia.global.NameIndexMap;

/**
 * The state of one statement's query while it is compiled and run (missing from the first commit,
 * written from QueryPlanner, InternalConnection, ColumnStep and the objects a query holds): the
 * source names and their slots, the result columns, the parsed clause, the parameter values and,
 * for a subquery, its cursor slot in the outer query, and the values of its own subqueries. The
 * members typed by the engine's classes (statement, sources, subqueries) and the constructors come in
 * with QueryPlanner.
 */
public class QueryContext {
    protected BaseStatement statement;
    protected BaseRowSet[] sources;
    protected CompiledQuery[] subqueries;
    protected NameIndexMap names;
    protected Object[] columns;
    protected ClauseBase clause;
    protected com.valsalia.expr.ValueBlock params;
    /** For a subquery, the outer query's context, whose cursor slot slotIndex it fills. */
    protected QueryContext compiled;
    protected int slotIndex = -1;
    /** The values of the statement's subqueries, in the order of its subqueries. */
    protected SubQueryExpression[] cursorSlots;

    protected QueryContext(BaseStatement statement, com.valsalia.expr.ValueBlock params) {
        this.statement = statement;
        this.params = params;
        this.names = new NameIndexMap(5, true);
    }

    /**
     * Drops what the query held once it has run; the context is not used again.
     */
    protected void release(int closeMode) {
        names = null;
        compiled = null;
        sources = null;
        subqueries = null;
        columns = null;
        clause = null;
        params = null;
    }
}
