package com.valsalia.sql;

/**
 * A planned UPDATE, as the sibling release 005's CursorState: the holder it runs in, the column
 * filter that picks its rows (which the holder's plan, when it shows one, lists), the key and
 * value it sets, the values with their offsets and lengths, and the scan direction.
 */
class UpdatePlan extends StatementHolder {
    protected transient ColumnFilter plan;
    protected transient Object key;
    protected transient Object value;
    protected transient Object[] values;
    protected transient int[] offsets;
    protected transient int[] lengths;
    protected boolean ascending;

    protected UpdatePlan(ResourceHolder holder, ColumnFilter plan, Object key, Object value, Object[] values,
            int[] offsets, int[] lengths, boolean ascending) {
        this.statement = holder;
        this.plan = plan;
        if (holder.pool != null) {
            holder.pool.indexData = plan;
        }
        this.key = key;
        this.value = value;
        this.values = values;
        this.offsets = offsets;
        this.lengths = lengths;
        this.ascending = ascending;
    }

    @Override
    protected void release(int perspective) {
        super.release(perspective);
        plan = null;
        value = null;
        values = null;
        offsets = null;
        lengths = null;
    }
}
