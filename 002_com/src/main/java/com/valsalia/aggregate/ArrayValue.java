package com.valsalia.aggregate;

import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;

import java.sql.SQLException;

/**
 * An operator over one operand, as the parser's actions make it by ExprUtil.unary: 65 NOT, 29 the
 * negation of a number, 72 ~ (the bits of an integer flipped), 154 IS NULL, 155 IS NOT NULL. HxttParameterMetaData reads its operator
 * and operand, and JoinedTable its operator. Written from those callers.
 */
public class ArrayValue implements Expression {
    public int operator;
    public Object operand;

    public ArrayValue(int operator, Object operand) {
        this.operator = operator;
        this.operand = operand;
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        Object value = ExprUtil.evaluate(operand, index, encoding);
        switch (operator) {
        case 154: return Boolean.valueOf(value == null);
        case 155: return Boolean.valueOf(value != null);
        }
        if (value == null)
            return null;
        switch (operator) {
        case 65: return Boolean.valueOf(!TypeConverter.toBooleanValue(value));
        case 29:
            Number n = value instanceof Number ? (Number) value : TypeConverter.toBigDecimal(value, encoding);
            return ExprUtil.calculate(23, Integer.valueOf(0), n);
        case 72:
            // ~, the bits of an integer flipped
            Object v = value instanceof byte[] ? ExprUtil.text(value, encoding) : value;
            Number bits = v instanceof Number ? (Number) v : TypeConverter.toBigDecimal(v, encoding);
            return Long.valueOf(~bits.longValue());
        }
        throw ErrorFactory.create("Unsupported operator: " + operator, 213249);
    }

    public StringBuffer appendTo(StringBuffer sql) {
        switch (operator) {
        case 65: return ExprUtil.appendSql(sql.append("NOT "), operand);
        case 29: return ExprUtil.appendSql(sql.append('-'), operand);
        case 72: return ExprUtil.appendSql(sql.append('~'), operand);
        case 154: return ExprUtil.appendSql(sql, operand).append(" IS NULL");
        case 155: return ExprUtil.appendSql(sql, operand).append(" IS NOT NULL");
        default: return ExprUtil.appendSql(sql.append(" ?").append(operator).append("? "), operand);
        }
    }

    public Object clone() {
        return new ArrayValue(operator, ExprUtil.copy(operand));
    }

    /** The expression as it reads (a result column's name). */
    public String toString() {
        StringBuffer text = new StringBuffer();
        switch (operator) {
        case 65: return ExprUtil.appendText(text.append("NOT "), operand, true).toString();
        case 29: return ExprUtil.appendText(text.append('-'), operand, true).toString();
        case 72: return ExprUtil.appendText(text.append('~'), operand, true).toString();
        case 154: return ExprUtil.appendText(text, operand, true).append(" IS NULL").toString();
        case 155: return ExprUtil.appendText(text, operand, true).append(" IS NOT NULL").toString();
        default: return ExprUtil.appendText(text.append('?').append(operator).append("? "), operand, true).toString();
        }
    }
}
