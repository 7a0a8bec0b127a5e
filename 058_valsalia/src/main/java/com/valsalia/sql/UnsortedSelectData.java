package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.util.IntSequence;

// ORDER BY 未指定排序的 select 查询语句处理信息内部类
class UnsortedSelectData {
    protected WhereInfo where = null;
    protected int columnGroups[][];
    protected boolean aggregate;
    protected boolean aggregateFlags[];
    protected AggregateFunction aggregates[][];
    protected IntSequence rowSets[][];
    protected int depth;
    protected Object rowValues[];
    UnsortedSelectData() {
        where = null;
        columnGroups = null;
        aggregate = false;
        aggregateFlags = null;
        aggregates = null;
        rowSets = null;
        rowValues = null;
    }

    /**
     * Drops the array and cursor references but keeps aggregate and depth. finalize calls it as
     * well.
     */
    protected void reset() {
        where = null;
        columnGroups = null;
        aggregateFlags = null;
        aggregates = null;
        rowSets = null;
        rowValues = null;
    }

    protected void finalize() {
        reset();
    }
}
