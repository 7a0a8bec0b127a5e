/*
 * Expression node pairing a column's metadata with a Boolean constant, tagged with operation code
 * 76.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * BooleanExpression表示列与布尔常量的表达式。
 * <P>
 */
class BooleanExpression
    extends ExpressionBase {

    protected ColumnMeta key;
    protected Boolean enabledFlag;

    protected BooleanExpression(ColumnMeta key, Boolean enabledFlag) {
        this.opCode = 76;
        this.key = key;
        this.enabledFlag = enabledFlag;
    }

}
