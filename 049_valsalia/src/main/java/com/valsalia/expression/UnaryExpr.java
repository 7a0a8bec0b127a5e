package com.valsalia.expression;

import java.sql.SQLException;

/**
 * A unary operator on an operand that isn't a constant (a column, a parameter, a call), which
 * Evaluator.applyUnary builds when it can't fold it. Written from Evaluator and JoinTable, which
 * read its operator and operand.
 */
public class UnaryExpr implements Expression {
    public int operator;
    public Object operand;

    public UnaryExpr(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    /** The operator applied to the operand's current value, as Evaluator folds a constant. */
    public Object evaluate(int mode, String encoding) throws SQLException {
        return Evaluator.applyUnary(operator, Evaluator.convertValue(operand, mode, encoding));
    }

    /** The byte size of its value, as Predicate sizes a binary operator's. */
    public int compare(int flags) throws SQLException {
        int type = Evaluator.toSqlType(operator);
        if (type == -80298029)
            type = com.valsalia.sql.common.HashUtil.sqlTypeOf(operand);
        return Evaluator.getTotalLength(type, new Object[] {operand}, flags, this);
    }
}
