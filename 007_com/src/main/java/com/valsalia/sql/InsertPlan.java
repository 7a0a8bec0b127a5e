package com.valsalia.sql;

import com.dorlafen.sql.Column;

/**
 * A built INSERT (CursorUtil.buildInsert), held like a built statement with the query state it runs
 * in: the target columns, and its values as literal rows, a built SELECT, or a parameter whose
 * value is a result set.
 */
class InsertPlan extends ResourceHolder {
    protected final Column[] columns;
    protected final Object[][] rows;
    protected final StatementState selectSpec;
    protected final com.valsalia.country.ColumnRef valueSource;

    protected InsertPlan(QueryState state, Column[] columns, Object[][] rows, StatementState selectSpec,
            com.valsalia.country.ColumnRef valueSource) {
        super(state);
        this.columns = columns;
        this.rows = rows;
        this.selectSpec = selectSpec;
        this.valueSource = valueSource;
    }
}
