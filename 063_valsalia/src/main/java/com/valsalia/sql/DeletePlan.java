package com.valsalia.sql;

/**
 * A prepared DELETE, a query-held object (missing from the first commit; written from
 * QueryPlanner, which makes it in prepareDelete and runs it in executeDelete, and
 * InternalConnection, which runs it): the statement's context, whose one source is the table, the
 * WHERE plan, and the delete mode, which InternalConnection reads as cursorType (2 for WHERE true,
 * which repairs the table, 1 for WHERE DELETED(), which checks it; else the rows are deleted).
 */
class DeletePlan extends TableBase {
    protected final JoinPlan plan;
    protected final int cursorType;

    DeletePlan(QueryContext context, JoinPlan plan, int cursorType) {
        this.context = context;
        this.plan = plan;
        this.cursorType = cursorType;
    }
}
