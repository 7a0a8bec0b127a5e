package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SqlTyped;

import java.sql.SQLException;

/**
 * An operation on two values (operator is one of ExprOperators' codes: 17 +, 25 =, 58 AND ...),
 * worked out through ExprOperators.operate when it is read.
 */
public class BinaryExpr implements Expression, NameBuilder, SqlTyped {
    public int operator;

    public Object left;

    public Object right;

    public BinaryExpr(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        return ExprOperators.operate(operator, ExprOperators.evaluate(left, index, restriction),
                ExprOperators.evaluate(right, index, restriction), 0, restriction);
    }

    /** The operator's own result type, else the type that both operands unify to. */
    public int getSqlType() {
        int type = ExprOperators.operatorResultType(operator);
        if (type != -80298029) {
            return type;
        }
        return ExprOperators.unifyTypes(typeOf(left), typeOf(right));
    }

    public int sqlType() {
        return getSqlType();
    }

    public int byteLength(int sqlType) throws SQLException {
        int size = ExprOperators.fixedSize(getSqlType());
        if (size > 0) {
            return size;
        }
        return ExprOperators.valueSize(left, sqlType) + ExprOperators.valueSize(right, sqlType);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        buffer.append('(');
        ExprOperators.appendValue(buffer, left);
        buffer.append(' ').append(ExprOperators.operatorSymbol(operator)).append(' ');
        ExprOperators.appendValue(buffer, right);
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
