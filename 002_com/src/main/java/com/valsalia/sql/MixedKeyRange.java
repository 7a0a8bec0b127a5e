package com.valsalia.sql;

/** A key range with an operator per key (AbstractTable's planner; in no file). */
class MixedKeyRange extends KeyRange {
    protected final int[] operators;

    MixedKeyRange(int[] operators, int[] orders, Object[] values) {
        super(orders, values);
        this.operators = operators;
    }
}
