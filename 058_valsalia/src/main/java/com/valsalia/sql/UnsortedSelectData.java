package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.util.IntSequence;

// ORDER BY 未指定排序的 select 查询语句处理信息内部类
class UnsortedSelectData {
    protected WhereInfo whereInfo = null;
    protected int groupIndexes[][];
    protected boolean isGrouped;
    protected boolean descending[];
    protected AggregateFunction cellValues[][];
    protected IntSequence cursors[][];
    protected int rowCount;
    protected Object values[];
    UnsortedSelectData() {
        whereInfo = null;
        groupIndexes = null;
        isGrouped = false;
        descending = null;
        cellValues = null;
        cursors = null;
        values = null;
    }

    /**
     * Drops the array and cursor references but keeps isGrouped and rowCount. finalize calls it as
     * well.
     */
    protected void reset() {
        whereInfo = null;
        groupIndexes = null;
        descending = null;
        cellValues = null;
        cursors = null;
        values = null;
    }

    protected void finalize() {
        reset();
    }
}
