package com.valsalia.sql;

/**
 * What a query statement holds open while it runs: besides the tables and subquery results of
 * ResourceHolder, the query it runs, the values of its select list and the current row.
 */
class WrappedTable extends ResourceHolder {
    /** The aggregate functions of the query's select list (AggregateFunction), or null when it has none. */
    protected com.dorlafen.global.ObjectArrayList order;
    /** The values of the select list, in column order. */
    protected Object[] values;
    /** The conditions a result row must meet besides its tables' (null for none), and which select values are kept apart (aggregates). */
    protected Object[] cachedRow;
    protected boolean[] nulls;

    /** The holder of the query this one is a part of, or null. */
    protected ResourceHolder parent;

    protected WrappedTable(StatementBase st) {
        super(st);
    }

    /** A part of the query PARENT holds, run by its statement; its plan hangs under the parent's, when that shows one. */
    protected WrappedTable(ResourceHolder parent) {
        this(parent.handle);
        this.parent = parent;
        if (parent.pool != null) {
            pool = new ExplainPlan(this);
            parent.pool.addChild(pool);
        }
    }
}
