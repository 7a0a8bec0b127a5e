package com.valsalia.sql;

/**
 * A planned DELETE, as the sibling release 005's WriteSession: the holder it runs in and the
 * column filter that picks its rows, which the holder's plan (when it shows one) lists.
 */
class DeletePlan extends StatementHolder {
    protected transient ColumnFilter writer;

    protected DeletePlan(ResourceHolder holder, ColumnFilter writer) {
        this.statement = holder;
        this.writer = writer;
        if (holder.pool != null) {
            holder.pool.indexData = writer;
        }
    }

    @Override
    protected void release(int perspective) {
        super.release(perspective);
        writer = null;
    }
}
