/*
 * Holds a constant Boolean value and its source text as a type-7 expression.
 */
package com.valsalia.sql;

/**
 * Constant column.
 */
class BooleanColumn extends StringExpr {
    protected Boolean value5;

    protected BooleanColumn(Boolean value, String text) {
        super(7, text);
        value5 = value;
    }
}
