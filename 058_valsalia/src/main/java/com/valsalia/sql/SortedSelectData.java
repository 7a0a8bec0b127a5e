package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.concurrent.DataTable;
import com.valsalia.util.SeekableNavigator;

// ORDER BY 指定了排序的 select 查询语句处理信息内部类
class SortedSelectData {
    protected SeekableNavigator navigators[];
    protected boolean aggregate;
    protected int rowGroups[][];
    protected int columnGroups[][];
    protected boolean aggregateFlags[];
    protected AggregateFunction aggregates[][];
    protected DataTable groupTable;
    protected int depth;
    protected boolean grouped = false;
    protected int groupIndex = -1;
    Object[] rowValues;
    SortedSelectData() {
        navigators = null;
        aggregate = false;
        rowGroups = null;
        columnGroups = null;
        aggregateFlags = null;
        aggregates = null;

        groupTable = null;

        rowValues = null;
    }

    /**
     * Each navigator is reset before its slot is cleared. Fields are set to null, so a second
     * call, such as from finalize, finds nothing left to do. depth, grouped, groupIndex and
     * aggregate are left as they are.
     */
    protected void release() {
        rowGroups = null;
        columnGroups = null;
        aggregateFlags = null;
        aggregates = null;
        if (navigators != null) {
            for(int i = 0; i < navigators.length; i++)
                if(navigators[i] != null) {
                    navigators[i].reset();
                    navigators[i] = null;
                }

            navigators = null;
        }
        groupTable = null;

        rowValues = null;
    }

    protected void finalize() {
        release();
    }
}
