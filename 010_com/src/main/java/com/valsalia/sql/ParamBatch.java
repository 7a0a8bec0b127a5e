package com.valsalia.sql;

import com.valsalia.aggregate.Parameter;

/**
 * A prepared INSERT (type 64), as the sibling release 005's CachedRows: the holder it runs in (its
 * target table the first of its tables), the target's columns in the order the values fill them,
 * and the VALUES rows it inserts, one array of values a row, or the parameter whose result set
 * gives the rows; an INSERT ... SELECT plans its query into the holder (parts) and has neither.
 */
class ParamBatch extends StatementHolder {
    protected transient Column[] columns;
    protected transient Object[][] rows;
    protected transient Parameter source;

    protected ParamBatch(ResourceHolder holder, Column[] columns, Object[][] rows, Parameter source) {
        this.statement = holder;
        this.columns = columns;
        this.rows = rows;
        this.source = source;
    }

    @Override
    protected void release(int perspective) {
        super.release(perspective);
        columns = null;
        rows = null;
        source = null;
    }
}
