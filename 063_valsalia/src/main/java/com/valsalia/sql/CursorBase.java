package com.valsalia.sql;

import com.valsalia.expr.CursorState;

/**
 * The base of a query's two cursors, CachedRow (the join walked row by row, which the planner
 * names DirectCursor) and ScrollCursor (missing from the first commit, written from them): a cursor
 * state over the select context's HAVING conditions and aggregate flags, made with the row values,
 * the row cap and the fetch size. Closing it resets it, which lets go of what it reads from, then
 * releases it.
 */
abstract class CursorBase extends CursorState {
    protected Object rowBuffer;

    protected CursorBase(SelectContext context, Object[] values, int maxRows, int fetchSize) {
        super(values, maxRows, context.having, context.aggregated);
    }

    protected void reset() {
    }

    protected void release() {
    }

    public void close() {
        reset();
        release();
    }
}
