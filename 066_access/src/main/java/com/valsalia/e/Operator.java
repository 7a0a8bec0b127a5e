package com.valsalia.e;

/**
 * An operator node of an expression tree with its operands; a unary one has no right operand.
 */
public class Operator {
    public final String symbol;
    public Object left;
    public Object right;

    public Operator(String symbol, Object left, Object right) {
        this.symbol = symbol;
        this.left = left;
        this.right = right;
    }
}
