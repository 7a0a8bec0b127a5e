package com.valsalia.expression;

/**
 * A binary operator over two operands; operator 20 joins two character values.
 */
public class OperatorExpression extends Expression {
    public Object left;
    public Object right;

    public OperatorExpression(int operator, Object left, Object right) {
        super(operator, null);
        this.left = left;
        this.right = right;
    }
}
