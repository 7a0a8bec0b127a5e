/*
 * Execution state that also keeps a CacheListener source and a tuple index, both set once at
 * construction.
 */
package com.valsalia.sql;

import com.valsalia.expression.ParamSet;

class TableSource extends ExecutionState {
    protected CacheListener source;
    protected int index;

    protected TableSource(StatementContext joinContext, ParamSet params, CacheListener tab, int tupleIndex) {
        super(joinContext, params);

        source = tab;
        index = tupleIndex;
    }
}
