package com.valsalia.sql;

import com.valsalia.expr.AggregateExpr;

/**
 * The cursor of a select that joins its sources by keys, written from CursorRefresher, after the
 * same cursor of a sibling release's first commit: the source the join stands at (currentIndex),
 * per source and level the rows an index step restricts it to (rowRefs, null for a whole source),
 * the plan's conditions (bindings, the select plan's IndexFilter: its indexes the conditions an
 * index can settle, by source and level), and the select's aggregates (subqueries), which are
 * reset before each scan.
 */
class KeyedRowCursor extends RowContextBase {
    protected int currentIndex;

    protected CacheEntry[][] rowRefs;

    protected IndexFilter bindings;

    protected AggregateExpr[] subqueries;

    protected KeyedRowCursor(CursorHandle cursor, StatementState state, Object[] values, int startRow,
                             int totalRows) {
        super(state, values, startRow, totalRows);
        if (state.batchQueue != null && state.batchQueue.size() > 0) {
            subqueries = new AggregateExpr[state.batchQueue.size()];
            state.batchQueue.toArray(subqueries);
        }
        bindings = cursor.filter;
    }

    protected void release() {
        super.release();
        rowRefs = null;
        bindings = null;
        subqueries = null;
    }
}
