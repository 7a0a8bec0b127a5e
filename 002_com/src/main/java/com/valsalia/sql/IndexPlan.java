package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

import java.sql.SQLException;

/**
 * The conditions a table's planner hands one index (Index.newPlan): per key position whether a
 * condition uses it, its operator and value; plans are merged with the primary index's and
 * applied with the key range of their values. Written from AbstractTable's planner (in no file);
 * nothing in this release makes an Index, so no plan is made.
 */
abstract class IndexPlan {
    protected boolean[] used;
    protected int[] operators;
    protected Object[] values;

    abstract void addCondition(int keyPosition, Object operand, Condition condition);

    abstract void merge(IndexPlan primary);

    abstract Index getIndex();

    /** Serves the conditions through the range (kind 1 uniform, 2 mixed), taking them out of operands and conditions. */
    abstract void apply(int kind, KeyRange range, int table, ObjectList operands, ObjectList conditions, int mode)
            throws SQLException;
}
