package com.valsalia.sql.access;

import com.valsalia.expr.Operand;
import com.valsalia.sql.ColumnRef;
import com.valsalia.sql.Expression;
import com.valsalia.sql.ExpressionContext;

/** A column of an Access table as an expression, with the file's Jet format (AccessTableHandle.createExpression). */
class AccessExpression extends Expression {
    int jetFormat;

    AccessExpression(ExpressionContext context, Operand operand, int kind, ColumnRef column, String encoding) {
        super(context, operand, kind, column, encoding);
    }
}
