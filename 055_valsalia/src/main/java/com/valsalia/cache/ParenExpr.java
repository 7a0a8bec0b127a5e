package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;

import java.sql.SQLException;

/**
 * One operator over three or more operands (a chain such as a AND b AND c, or a + b + c), as
 * ExprOperators builds it when it flattens a chain; read left to right through
 * ExprOperators.operate.
 */
public class ParenExpr implements Expression, NameBuilder, SqlTyped {
    public int operator;

    public Object[] operands;

    public ParenExpr(int operator, Object[] operands) {
        this.operator = operator;
        this.operands = operands;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        Object result = ExprOperators.evaluate(operands[0], index, restriction);
        for (int i = 1; i < operands.length; i++) {
            result = ExprOperators.operate(operator, result, ExprOperators.evaluate(operands[i], index, restriction),
                    0, restriction);
        }
        return result;
    }

    /** The operator's own result type, else the type that all operands unify to. */
    public int getSqlType() {
        int type = ExprOperators.operatorResultType(operator);
        if (type != -80298029) {
            return type;
        }
        type = typeOf(operands[0]);
        for (int i = 1; i < operands.length; i++) {
            type = ExprOperators.unifyTypes(type, typeOf(operands[i]));
        }
        return type;
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        int size = ExprOperators.fixedSize(getSqlType());
        if (size > 0) {
            return size;
        }
        for (int i = 0; i < operands.length; i++) {
            size += ExprOperators.valueSize(operands[i], sqlType);
        }
        return size;
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append('(');
        for (int i = 0; i < operands.length; i++) {
            if (i > 0) {
                buffer.append(' ').append(ExprOperators.operatorSymbol(operator)).append(' ');
            }
            ExprOperators.appendValue(buffer, operands[i]);
        }
        return buffer.append(')');
    }

    public String toString() {
        return appendTo(new StringBuffer()).toString();
    }

    private static int typeOf(Object operand) {
        return operand instanceof Expression ? ((Expression) operand).getSqlType()
                : ExprOperators.sqlTypeOf(operand);
    }
}
