package com.valsalia.sql;

/**
 * The DISTINCT, GROUP BY and ORDER BY stages of a compiled query (missing from the first commit,
 * written from QueryPlanner, which fills it, and the cursors that read it as CompiledQuery.meta).
 * sources holds the join's source slots in the order the stages walk them; for each stage, the
 * expressions, one flag each (descending for ORDER BY), the source slot each expression reads and
 * the key slots picked from sources (null when the stage is not needed).
 */
class OrderSpec {
    protected int[] sources;
    protected int[] indexes;

    protected Object[] distinctExprs;
    protected boolean[] distinctFlags;
    protected int[] distinctSources;
    protected int[] distinctKeys;

    protected Object[] groupExprs;
    protected boolean[] groupFlags;
    protected int[] groupSources;
    protected int[] groupKeys;

    protected Object[] orderExprs;
    protected boolean[] orderDescending;
    protected int[] orderSources;
    protected int[] orderKeys;

    /** Whether the query has aggregates, which the stages then compute per group. */
    protected boolean aggregated;

    protected void setAggregated(boolean aggregated) {
        this.aggregated = aggregated;
    }
}
