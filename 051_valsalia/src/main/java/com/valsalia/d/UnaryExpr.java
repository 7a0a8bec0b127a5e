package com.valsalia.d;

/**
 * An operator kind applied to one operand.
 */
public class UnaryExpr extends Expr {
    public int kind;
    public Object operand;

    public UnaryExpr(int kind, Object operand) {
        this.kind = kind;
        this.operand = operand;
    }
}
