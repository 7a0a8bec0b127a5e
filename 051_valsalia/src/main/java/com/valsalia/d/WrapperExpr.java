package com.valsalia.d;

/**
 * An expression in parentheses.
 */
public class WrapperExpr extends Expr {
    private final Object inner;

    public WrapperExpr(Object inner) {
        this.inner = inner;
    }

    public Object getInner() {
        return inner;
    }
}
