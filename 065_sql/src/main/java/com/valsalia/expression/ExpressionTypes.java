package com.valsalia.expression;

/**
 * The value types of index expressions.
 */
public final class ExpressionTypes {
    private ExpressionTypes() {
    }

    public static int typeOf(Object expression) {
        return ExpressionUtil.getDataType(expression);
    }
}
