package com.valsalia.sql.common;

import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.Expressions;

/**
 * The width and decimals of a numeric index key: a column's own, or the expression's width with
 * no decimals.
 */
public final class KeyPrecision {
    private final int length;
    private final int scale;

    private KeyPrecision(int length, int scale) {
        this.length = length;
        this.scale = scale;
    }

    public static KeyPrecision resolve(Object expression, String charset) {
        if (expression instanceof ColumnReference) {
            ColumnDescriptor column = ((ColumnReference) expression).getColumn();
            return new KeyPrecision(column.getLength(), Math.max(column.getScale(), 0));
        }
        return new KeyPrecision(Expressions.getLength(expression, 1), 0);
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }
}
