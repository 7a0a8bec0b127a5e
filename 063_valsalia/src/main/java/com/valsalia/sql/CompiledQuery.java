package com.valsalia.sql;

/**
 * A query plan node. The first constructor builds a single query. The second builds a compound of
 * operand queries combined by operation codes.
 */
class CompiledQuery extends PlanNode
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
        header = fromClause;
        offsets = projections;
        matrix = whereClause;
        meta = orderByClause;
        this.leaf = reverse;
        this.limit = limit;
        this.weight = predicate;
        this.flag = patternBased;
    }

    /**
     * Compound form: always leaf, never flag, no limit (Integer.MAX_VALUE) and a fixed weight of
     * 100.
     */
    protected CompiledQuery(SelectContext querySpec, CompiledQuery[] operands,
                            int[] operations)
    {
        this.context = querySpec;
        this.leaf = true;
        this.flag = false;
        this.children = operands;
        this.ranks = operations;
        this.limit = Integer.MAX_VALUE;
        this.weight = 100;
    }

    /**
     * Child nodes are released with the same handle before their references are dropped; null
     * children are skipped. A second call finds children null and skips them.
     */
    protected void release(int handle)
    {
        super.release(handle);
        header = null;
        offsets = null;
        matrix = null;
        meta = null;
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].release(handle);
                    children[i] = null;
                }
            }
            children = null;
        }
        ranks = null;
    }

    protected transient JoinPlan header = null;
    protected transient int[] offsets = null;
    protected transient int[][] matrix = null;
    protected transient OrderSpec meta = null;
    transient boolean leaf;
    transient int limit;
    transient short weight;
    transient boolean flag;
    protected CompiledQuery[] children;
    protected int[] ranks;
}
