package com.valsalia.sql;

import com.valsalia.aggregate.AggregateFunction;
import com.valsalia.concurrent.DataTable;
import com.valsalia.util.SeekableNavigator;

// ORDER BY 指定了排序的 select 查询语句处理信息内部类
class SortedSelectData {
    protected SeekableNavigator sortSources[];
    protected boolean isSorted;
    protected int indexGroups[][];
    protected int sortIndex[][];
    protected boolean descending[];
    protected AggregateFunction cellValues[][];
    protected DataTable worker;
    protected int fetchCount;
    protected boolean isClosed = false;
    protected int lastRow = -1;
    Object[] rowCache;
    SortedSelectData() {
        sortSources = null;
        isSorted = false;
        indexGroups = null;
        sortIndex = null;
        descending = null;
        cellValues = null;

        worker = null;

        rowCache = null;
    }

    /**
     * Each navigator is reset before its slot is cleared. Fields are set to null, so a second
     * call, such as from finalize, finds nothing left to do. fetchCount, isClosed, lastRow and
     * isSorted are left as they are.
     */
    protected void release() {
        indexGroups = null;
        sortIndex = null;
        descending = null;
        cellValues = null;
        if (sortSources != null) {
            for(int i = 0; i < sortSources.length; i++)
                if(sortSources[i] != null) {
                    sortSources[i].reset();
                    sortSources[i] = null;
                }

            sortSources = null;
        }
        worker = null;

        rowCache = null;
    }

    protected void finalize() {
        release();
    }
}
