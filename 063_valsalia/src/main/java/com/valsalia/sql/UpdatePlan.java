package com.valsalia.sql;

/**
 * A prepared UPDATE, a query-held object (missing from the first commit; written from QueryPlanner,
 * which makes it in prepareUpdate and runs it in executeUpdate): the statement's context, whose one source is the
 * table, the WHERE plan, the condition that sets or clears the delete flag (null if none), the
 * assigned columns and their value expressions, the positions of the values evaluated once and of
 * those evaluated per row (null when there are none), and whether the row is undeleted.
 */
class UpdatePlan extends TableBase {
    protected final JoinPlan plan;
    protected final Object deleteFlag;
    protected final int[] columns;
    protected final Object[] values;
    protected final int[] constantValues;
    protected final int[] variableValues;
    protected final boolean undelete;

    UpdatePlan(QueryContext context, JoinPlan plan, Object deleteFlag, int[] columns, Object[] values,
            int[] constantValues, int[] variableValues, boolean undelete) {
        this.context = context;
        this.plan = plan;
        this.deleteFlag = deleteFlag;
        this.columns = columns;
        this.values = values;
        this.constantValues = constantValues;
        this.variableValues = variableValues;
        this.undelete = undelete;
    }
}
