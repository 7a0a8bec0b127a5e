package com.valsalia.expression;

/**
 * A CAST of an expression (missing from the first commit, written from AbstractTable, which binds
 * the expression cast to a table). The parser of this release builds none: CAST is refused.
 */
public class CastExpression {
    private final Object source;

    public CastExpression(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
