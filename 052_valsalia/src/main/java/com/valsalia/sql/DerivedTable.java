package com.valsalia.sql;

/**
 * A join of two table sources in a FROM list, written from the parser actions that build it: the
 * left and right sources (a chain of joins nests to the left), the join type's symbol, whether
 * the join type token carried a value, the ON condition or USING list, and whether the join was
 * written in parentheses as one correlated source.
 */
class DerivedTable {
    protected Object left;

    protected Object right;

    protected int joinType;

    protected boolean joinFlag;

    protected Object condition;

    protected boolean correlated;

    protected DerivedTable(Object left, Object right, int joinType, boolean joinFlag, Object condition) {
        this.left = left;
        this.right = right;
        this.joinType = joinType;
        this.joinFlag = joinFlag;
        this.condition = condition;
    }
}
