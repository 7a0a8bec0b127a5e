package com.valsalia.expr;

/**
 * The state of a query's open cursor (missing from the first commit, written from QueryPlanner,
 * StatementResult and ScrollCursor, which import it from here): the row of values being built
 * (a slot per select column, and one more for the row position when the result streams), the
 * statement's row cap, the HAVING conditions a row must pass, which select columns hold an
 * aggregate, and a TOP percentage as {rows, percent}. Its kinds derive from sql.CursorBase: the
 * join walked row by row (sql.CachedRow, which the planner names DirectCursor) and the cursor over
 * a sorted result (the planner's ScanCursor).
 */
public abstract class CursorState {
    public Object[] values;
    public int maxRows;
    public Object[] filters;
    public boolean[] aggregateFlags;
    public int[] percent;

    protected CursorState(Object[] values, int maxRows, Object[] filters, boolean[] aggregateFlags) {
        this.values = values;
        this.maxRows = maxRows;
        this.filters = filters;
        this.aggregateFlags = aggregateFlags;
    }

    /** Lets go of what the cursor reads its rows from. */
    public abstract void close();
}
