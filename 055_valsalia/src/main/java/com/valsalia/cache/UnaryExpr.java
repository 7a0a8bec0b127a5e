package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;

import java.sql.SQLException;

/**
 * An operation on one value (60 NOT, 23 and 24 sign, 141 IS NULL, 142 IS NOT NULL), worked out
 * through ExprOperators.operateNullable when it is read.
 */
public class UnaryExpr implements Expression, NameBuilder, SqlTyped {
    public int operator;

    public Object operand;

    public UnaryExpr(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        return ExprOperators.operateNullable(operator, ExprOperators.evaluate(operand, index, restriction),
                restriction);
    }

    /** The operator's own result type, else the operand's (a sign keeps it). */
    public int getSqlType() {
        int type = ExprOperators.operatorResultType(operator);
        if (type != -80298029) {
            return type;
        }
        return operand instanceof Expression ? ((Expression) operand).getSqlType()
                : ExprOperators.sqlTypeOf(operand);
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        int size = ExprOperators.fixedSize(getSqlType());
        return size > 0 ? size : ExprOperators.valueSize(operand, sqlType);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        if (operator == 141 || operator == 142) {
            ExprOperators.appendValue(buffer.append('('), operand);
            return buffer.append(' ').append(ExprOperators.operatorSymbol(operator)).append(')');
        }
        buffer.append('(').append(ExprOperators.operatorSymbol(operator)).append(' ');
        return ExprOperators.appendValue(buffer, operand).append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }
}
