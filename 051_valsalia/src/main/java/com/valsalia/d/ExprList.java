package com.valsalia.d;

/**
 * A list of expressions, as a row or a function's arguments.
 */
public class ExprList extends Expr {
    public Object[] items;

    public ExprList(Object[] items) {
        this.items = items;
    }
}
