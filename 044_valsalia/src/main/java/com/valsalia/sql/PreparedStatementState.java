/*
 * Result state that holds column indexes, a value array, a flag array, a ResultPlan and a
 * Placeholder alongside the owning resource. All of them are supplied together by the constructor.
 */
package com.valsalia.sql;

import com.valsalia.expr.Placeholder;

class PreparedStatementState extends AbstractResult {
    protected transient int[] columnIndexes;
    protected transient Object[] valueArray;
    protected transient Object[] nullFlags = null;
    protected transient ResultPlan stream;
    protected transient Placeholder buffer;

    protected PreparedStatementState(ResourceHolder agent, int[] indexes, Object[] positions, Object[] modes, ResultPlan analysis,
                                     Placeholder cached) {
        super();
        this.resource = agent;
        this.columnIndexes = indexes;
        this.valueArray = positions;
        this.nullFlags = modes;
        this.stream = analysis;
        this.buffer = cached;
    }

    /**
     * The plan is released with the same mode before it is dropped. Its null check means a later
     * call skips it instead of failing.
     */
    protected void release(int mode) {
        super.release(mode);
        columnIndexes = null;
        valueArray = null;
        nullFlags = null;
        if (stream != null) {
            stream.release(mode);
            stream = null;
        }
        buffer = null;
    }
}
