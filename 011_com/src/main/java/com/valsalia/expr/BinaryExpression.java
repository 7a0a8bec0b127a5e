package com.valsalia.expr;

/**
 * Two expressions joined by an operator; 1051 joins the column list of a composite index.
 */
public class BinaryExpression {
    public final int operator;
    public final Object left;
    public final Object right;

    public BinaryExpression(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public String toString() {
        return left + (operator == 1051 ? ", " : " op" + operator + " ") + right;
    }
}
