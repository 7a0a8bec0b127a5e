package com.valsalia.sql;

import com.valsalia.expr.Operand;

/**
 * A column of a table as a statement's expression (createExpression): the context it is made
 * in, the table, the kind, the column and the encoding.
 */
public class Expression {
    protected final ExpressionContext context;
    protected final Operand operand;
    protected final int kind;
    protected final ColumnRef column;
    protected final String encoding;

    public Expression(ExpressionContext context, Operand operand, int kind, ColumnRef column, String encoding) {
        this.context = context;
        this.operand = operand;
        this.kind = kind;
        this.column = column;
        this.encoding = encoding;
    }
}
