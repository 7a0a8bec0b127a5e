package com.valsalia.sql;

/**
 * Key columns each with its own operator and value.
 */
public class ConstantExpression extends Expression {
    public int[] operators;

    public ConstantExpression(int[] keyColumns, int[] operators, Object[] values) {
        super(keyColumns, values);
        this.operators = operators;
    }
}
