/*
 * Expression node with operation code 183 that refers to exactly one column through its metadata.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

/**
 * SingleOperandExpr表示只有一个操作列的表达式。
 * <P>
 */
class SingleOperandExpr
    extends ExpressionBase {

    protected ColumnMeta operand;

    protected SingleOperandExpr(ColumnMeta operand) {
        this.opCode = 183;
        this.operand = operand;
    }

}
