package com.valsalia.sql;

import com.valsalia.expression.ColumnExpression;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.sql.common.KeyInfo;

/**
 * Tells the type, length and decimals of an index key from its expression.
 */
public final class ExpressionAnalyzer {
    private ExpressionAnalyzer() {
    }

    /**
     * A column key has its field's precision and scale; other keys their type and length.
     */
    public static KeyInfo analyze(Object expression, String encoding) {
        int type = ExpressionUtil.getDataType(expression);
        if (expression instanceof ColumnExpression) {
            ColumnExpression column = (ColumnExpression) expression;
            return new KeyInfo(type, column.getField().getPrecision(), column.getField().getScale());
        }
        return new KeyInfo(type, ExpressionUtil.getLength(expression, 1), 0);
    }
}
