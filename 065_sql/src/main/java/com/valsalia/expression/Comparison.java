package com.valsalia.expression;

/**
 * A comparison of an index expression with a value.
 */
public class Comparison extends Condition {
    public int getOperator() {
        return operator;
    }
}
