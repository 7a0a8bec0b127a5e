package com.valsalia.aggregate;

import com.valsalia.collect.TypeConverter;

import java.sql.SQLException;

/**
 * An operator applied to two operands, each a value or an expression evaluated for the row:
 * 22 +, 23 - and 24 / through ExprUtil.calculate, the comparisons 32 &gt;, 33 &lt;, 34 &gt;=,
 * 35 &lt;=, 36 &lt;&gt; and 37 = through ExprUtil.evaluate. A null operand gives null.
 */
public class BinaryValue implements Expression {
    public int operator;
    public Object left;
    public Object right;

    public BinaryValue(int operator, Object left, Object right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        Object l = ExprUtil.evaluate(left, index, encoding);
        Object r = ExprUtil.evaluate(right, index, encoding);
        switch (operator) {
        case 22:
        case 23:
        case 24:
            if (l == null || r == null)
                return null;
            return ExprUtil.calculate(operator, toNumber(l, encoding), toNumber(r, encoding));
        default:
            return ExprUtil.evaluate(operator, l, r, index, encoding);
        }
    }

    private static Number toNumber(Object value, String encoding) throws SQLException {
        return value instanceof Number ? (Number) value : TypeConverter.toBigDecimal(value, encoding);
    }

    /** The operator's SQL text. */
    private String symbol() {
        switch (operator) {
        case 22: return "+";
        case 23: return "-";
        case 24: return "/";
        case 32: return ">";
        case 33: return "<";
        case 34: return ">=";
        case 35: return "<=";
        case 36: return "<>";
        case 37: return "=";
        default: return " ?" + operator + "? ";
        }
    }

    public StringBuffer appendTo(StringBuffer sql) {
        sql.append('(');
        ExprUtil.appendSql(sql, left);
        sql.append(symbol());
        ExprUtil.appendSql(sql, right);
        return sql.append(')');
    }

    public Object clone() {
        return new BinaryValue(operator, ExprUtil.copy(left), ExprUtil.copy(right));
    }
}
