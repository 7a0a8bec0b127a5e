/*
 * Expression node with opcode 75 holding a ColumnMeta and the Boolean given as convert.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;

class ParameterExpression extends ExpressionBase {
    protected ColumnMeta literal;
    protected Boolean flag;

    protected ParameterExpression(ColumnMeta mmd, Boolean convert) {
        opCode = 75;
        literal = mmd;
        flag = convert;
    }
}
