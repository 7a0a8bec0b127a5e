package com.valsalia.sql;

/**
 * A prepared DELETE, a query-held object (missing from the first commit; written from QueryPlanner, which makes it in
 * prepareDelete and runs it in executeDelete): the statement's context, whose one source is the
 * table, the WHERE plan, and the delete mode (2 for WHERE true, 1 for WHERE DELETED(), else 0).
 */
class DeletePlan extends TableBase {
    protected final JoinPlan plan;
    protected final int deleteMode;

    DeletePlan(QueryContext context, JoinPlan plan, int deleteMode) {
        this.context = context;
        this.plan = plan;
        this.deleteMode = deleteMode;
    }
}
