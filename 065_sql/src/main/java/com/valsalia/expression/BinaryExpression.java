package com.valsalia.expression;

/**
 * Two operands joined by an operator; operator 17 joins texts, as an index on NAME+CITY does.
 */
public class BinaryExpression {
    public final Object left;
    public final int operator;
    public final Object right;

    public BinaryExpression(Object left, int operator, Object right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String toString() {
        return ExpressionUtil.appendExpression(new StringBuffer(), this).toString();
    }
}
