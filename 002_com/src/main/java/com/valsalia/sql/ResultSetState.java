/*
 * Statement state for one QueryContext2, holding column indexes, row data, a PlanBase and a
 * parameter cache. releaseState lets the base release first, then drops each reference. It also
 * asks the PlanBase, if present, to release its resources with the same timeout.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ParameterValue;

class ResultSetState extends StatementBase2 {
    protected transient int[] columnIndexes;

    protected transient Object[][] rowData;

    protected transient PlanBase lobState;

    protected transient ParameterValue valueCache;

    protected ResultSetState(QueryContext2 context, int[] columnIndexes, Object[][] rowData, PlanBase lobState,
                             ParameterValue valueCache) {
        this.context = context;
        this.columnIndexes = columnIndexes;
        this.rowData = rowData;
        this.lobState = lobState;
        this.valueCache = valueCache;
    }

    protected void releaseState(int timeout) {
        super.releaseState(timeout);
        columnIndexes = null;
        rowData = null;
        if (lobState != null) {
            lobState.releaseResources(timeout);
            lobState = null;
        }
        valueCache = null;
    }
}
