package com.valsalia.expression;

/**
 * An expression written in parentheses (missing from the first commit, written from AbstractTable,
 * which binds the expression inside it to a table). The parser of this release builds none: it
 * unwraps a parenthesized item.
 */
public class ParenthesisExpression {
    public Object inner;

    public ParenthesisExpression(Object inner) {
        this.inner = inner;
    }
}
