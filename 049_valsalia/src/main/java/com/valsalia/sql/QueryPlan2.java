/*
 * Holds the compiled parts of a query: column names, join matcher, offsets, index arrays, block
 * info and fetch settings, or, for a composite plan, child plans with their ranges. releaseWith
 * frees resources through the superclass, then clears every reference and releases each child with
 * the same ref.
 */
package com.valsalia.sql;

class QueryPlan2 extends ResourceHolder {
    protected transient CaseInsensitiveName[] columns = null;
    protected transient JoinMatcher rowBuffer = null;
    protected transient int[] offsets = null;
    protected transient int[][] indexes = null;
    protected transient RowBuffer blockInfo = null;
    transient boolean composite;
    transient boolean readOnly;
    transient int maxRows;
    transient short fetchSize;
    transient boolean scrollable;

    protected QueryPlan2[] children;
    protected int[] childRanges;

    protected QueryPlan2(
            ExecutionState state,
            CaseInsensitiveName[] columns,
            JoinMatcher rowBuffer,
            int[] offsets,
            int[][] indexes,
            RowBuffer blockInfo,
            boolean composite,
            int maxRows,
            short fetchSize,
            boolean scrollable) {

        listener = state;
        this.columns = columns;
        this.rowBuffer = rowBuffer;
        this.offsets = offsets;
        this.indexes = indexes;
        this.blockInfo = blockInfo;
        this.composite = composite;

        this.maxRows = maxRows;
        this.fetchSize = fetchSize;
        this.scrollable = scrollable;
    }

    /**
     * A composite plan has no row limit (Integer.MAX_VALUE), a fetch size of 100 and is not
     * scrollable; the per-query arrays stay null.
     */
    protected QueryPlan2(
            ExecutionState state,
            QueryPlan2[] children,
            int[] childRanges) {
        listener = state;
        this.composite = true;
        this.scrollable = false;

        this.children = children;
        this.childRanges = childRanges;

        maxRows = Integer.MAX_VALUE;
        fetchSize = 100;
    }

    /**
     * Null child slots are skipped and each slot is cleared after release, so a repeated call does
     * not release a child twice.
     */
    protected void releaseWith(int ref) {
        super.releaseWith(ref);
        columns = null;
        rowBuffer = null;
        offsets = null;
        indexes = null;
        blockInfo = null;

        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null) {
                    children[i].releaseWith(ref);
                    children[i] = null;
                }
            }
            children = null;
        }
        childRanges = null;
    }
}
