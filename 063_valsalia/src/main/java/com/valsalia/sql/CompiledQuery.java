package com.valsalia.sql;

/**
 * A query plan node. The first constructor builds a single query. The second builds a compound of
 * operand queries combined by operation codes.
 */
class CompiledQuery extends TableBase
{
    protected CompiledQuery(
            SelectContext querySpec,
            JoinPlan fromClause,
            int[] projections,
            int[][] whereClause,
            OrderSpec orderByClause,
            boolean reverse,
            int limit,
            short predicate,
            boolean patternBased)
    {
        this.context = querySpec;
        plan = fromClause;
        constantColumns = projections;
        sourceColumns = whereClause;
        spec = orderByClause;
        this.leaf = reverse;
        this.limit = limit;
        this.percent = predicate;
        this.streaming = patternBased;
        this.aggregateOnly = querySpec.aggregated != null && (orderByClause == null || com.valsalia.expr.ExpressionUtil.isEmptyArray(orderByClause.groupExprs));
    }

    /**
     * Compound form: always leaf, never streaming, no limit (Integer.MAX_VALUE) and a fixed percent of
     * 100.
     */
    protected CompiledQuery(SelectContext querySpec, CompiledQuery[] operands,
                            int[] operations)
    {
        this.context = querySpec;
        this.leaf = true;
        this.streaming = false;
        this.branches = operands;
        this.ranks = operations;
        this.limit = Integer.MAX_VALUE;
        this.percent = 100;
    }

    /**
     * Child nodes are released with the same handle before their references are dropped; null
     * branches are skipped. A second call finds branches null and skips them.
     */
    protected void release(int handle)
    {
        super.release(handle);
        plan = null;
        constantColumns = null;
        sourceColumns = null;
        spec = null;
        if (branches != null)
        {
            for (int i = 0; i < branches.length; i++)
            {
                if (branches[i] != null)
                {
                    branches[i].release(handle);
                    branches[i] = null;
                }
            }
            branches = null;
        }
        ranks = null;
    }

    protected transient JoinPlan plan = null;
    protected transient int[] constantColumns = null;
    protected transient int[][] sourceColumns = null;
    protected transient OrderSpec spec = null;
    transient boolean leaf;
    transient int limit;
    transient short percent;
    transient boolean streaming;
    /** Aggregates with no GROUP BY: the result is one row, even when no row matches. */
    transient boolean aggregateOnly;
    protected CompiledQuery[] branches;
    protected int[] ranks;
}
