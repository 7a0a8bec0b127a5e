package com.valsalia.sql;

/**
 * A built UPDATE or DELETE (CursorUtil.buildUpdate), held like a built statement with the query
 * state it runs in: the row filter, the deletion condition, the updated columns (Column.EMPTY for
 * none; an entry is a Column[] when one value sets several columns) and their values, the indexes
 * of the values that don't depend on the row (resolved once) and of those that do, and whether
 * rows are marked deleted.
 */
class UpdatePlan extends ResourceHolder {
    protected final ColumnFilter filter;
    protected final Object deletedValue;
    protected final Object[] columns;
    protected final Object[] values;
    protected final int[] preResolvedIndexes;
    protected final int[] rowIndexes;
    protected final boolean markDeleted;

    protected UpdatePlan(QueryState state, ColumnFilter filter, Object deletedValue, Object[] columns, Object[] values,
            int[] preResolvedIndexes, int[] rowIndexes, boolean markDeleted) {
        super(state);
        this.filter = filter;
        this.deletedValue = deletedValue;
        this.columns = columns;
        this.values = values;
        this.preResolvedIndexes = preResolvedIndexes;
        this.rowIndexes = rowIndexes;
        this.markDeleted = markDeleted;
    }
}
