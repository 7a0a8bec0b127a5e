package com.valsalia.sql;

import com.valsalia.expr.ValueBlock;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.RecordBuffer;

class SelectContext extends QueryContext {

    protected RecordBuffer rowBuffer;
    protected Object[] parameters;
    protected transient boolean[] nullFlags;
    /** The distinct aggregate calls of the query, each evaluated once (the planner drops an empty list). */
    protected ObjectArrayList rowList;
    protected transient Object[] valueCache = null;
    protected com.valsalia.global.AbstractCursorList output;
    /** Which select-list columns hold an aggregate. */
    protected boolean[] aggregated;
    /** Select-list aliases and their column positions; null when there are none. */
    protected com.valsalia.global.NameIndexMap aliases;
    /** The plain columns used beside aggregates, to be checked against DISTINCT and GROUP BY. */
    protected ObjectArrayList distinctList = new ObjectArrayList(5);
    /** The HAVING conditions that test aggregates. */
    protected Object[] having;

    protected SelectContext(BaseStatement statement, ValueBlock compiledPlan) {
        super(statement, compiledPlan);
        rowList = new ObjectArrayList(5);
        output = new com.valsalia.global.LinkedList();
    }

    /** A subquery's context: the outer context and the cursor slot it fills there. */
    protected SelectContext(BaseStatement statement, ValueBlock params, QueryContext compiled, int slotIndex) {
        this(statement, params);
        this.compiled = compiled;
        this.slotIndex = slotIndex;
    }

    /**
     * rowList and output end up null, not empty, so code running after release must check them
     * before use.
     */
    protected void release(int step) {
        super.release(step);
        // reset all caching fields
        rowBuffer = null;
        parameters = null;
        nullFlags = null;
        rowList = null;
        valueCache = null;
        output = null;
    }
}
