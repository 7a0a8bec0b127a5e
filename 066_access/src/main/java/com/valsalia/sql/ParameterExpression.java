package com.valsalia.sql;

/**
 * Key columns that all meet one operator, each with its value.
 */
public class ParameterExpression extends Expression {
    public int operator;

    public ParameterExpression(int[] keyColumns, int operator, Object[] values) {
        super(keyColumns, values);
        this.operator = operator;
    }
}
