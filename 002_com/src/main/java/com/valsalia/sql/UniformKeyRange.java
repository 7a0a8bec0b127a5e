package com.valsalia.sql;

/** A key range whose keys share one operator (AbstractTable's planner; in no file). */
class UniformKeyRange extends KeyRange {
    protected final int operator;

    UniformKeyRange(int operator, int[] orders, Object[] values) {
        super(orders, values);
        this.operator = operator;
    }
}
