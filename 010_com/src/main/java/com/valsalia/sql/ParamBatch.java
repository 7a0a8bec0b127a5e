package com.valsalia.sql;

/**
 * A prepared INSERT (type 64), as the sibling release 005's CachedRows: the holder it runs in and
 * the VALUES rows it inserts, one array of values a row; an INSERT ... SELECT plans its query into
 * the holder (parts) and has no rows.
 */
class ParamBatch extends StatementHolder {
    protected transient Object[][] rows;

    protected ParamBatch(ResourceHolder holder, Object[][] rows) {
        this.statement = holder;
        this.rows = rows;
    }

    @Override
    protected void release(int perspective) {
        super.release(perspective);
        rows = null;
    }
}
