package com.valsalia.sql;

/**
 * The state kept for an executed statement (StatementState, StatementSnapshot, ResultSetState):
 * the query context its tables were opened in, released with the state. Written from those
 * subclasses.
 */
abstract class StatementBase2 {
    protected QueryContext2 context;

    /** Releases the query context's tables, cache and subqueries, once. */
    protected void releaseState(int timeout) {
        if (context != null) {
            context.release(timeout);
            context = null;
        }
    }
}
