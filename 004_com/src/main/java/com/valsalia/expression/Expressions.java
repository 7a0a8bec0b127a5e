package com.valsalia.expression;

import com.valsalia.sql.RowContext;

import java.sql.SQLException;
import java.sql.Types;

/**
 * What the indexes do with a parsed expression: its text, its key width and type, and its value
 * on the record a RowContext holds.
 */
public final class Expressions {
    private Expressions() {
    }

    /** Appends the expression's text to sb. */
    public static StringBuffer appendTo(StringBuffer sb, Object expression) {
        if (expression instanceof OperatorExpression) {
            OperatorExpression op = (OperatorExpression) expression;
            appendTo(sb, op.left);
            sb.append(op.operator == 20 ? "+" : " " + op.operator + " ");
            appendTo(sb, op.right);
        } else if (expression instanceof String) {
            sb.append('"').append(expression).append('"');
        } else {
            sb.append(expression);
        }
        return sb;
    }

    /** The width of a character key: a column's length, the sum over a chain of joined columns. */
    public static int getLength(Object expression, int start) {
        if (expression instanceof ColumnReference) {
            return ((ColumnReference) expression).getColumn().getLength();
        }
        if (expression instanceof OperatorExpression && ((OperatorExpression) expression).operator == 20) {
            OperatorExpression op = (OperatorExpression) expression;
            return getLength(op.left, start) + getLength(op.right, start);
        }
        if (expression instanceof String) {
            return ((String) expression).length();
        }
        return 0;
    }

    /** The java.sql.Types type of the expression's values. */
    public static int getDataType(Object expression) {
        if (expression instanceof ColumnReference) {
            return ((ColumnReference) expression).getDataType();
        }
        if (expression instanceof Number) {
            return Types.NUMERIC;
        }
        if (expression instanceof java.util.Date) {
            return Types.DATE;
        }
        if (expression instanceof Boolean) {
            return Types.BIT;
        }
        return Types.VARCHAR;
    }

    /** The expression's value on the record its columns are bound to. */
    public static Object evaluate(Object expression, int mode, String charset) throws SQLException {
        if (expression instanceof ColumnReference) {
            ColumnReference column = (ColumnReference) expression;
            RowContext row = column.getRow();
            if (row == null) {
                throw new SQLException("Column " + column + " isn't bound to a table");
            }
            return row.getValue(column.getIndex(), charset);
        }
        if (expression instanceof OperatorExpression && ((OperatorExpression) expression).operator == 20) {
            OperatorExpression op = (OperatorExpression) expression;
            Object left = evaluate(op.left, mode, charset);
            Object right = evaluate(op.right, mode, charset);
            return String.valueOf(left == null ? "" : left) + (right == null ? "" : right);
        }
        if (expression instanceof Expression) {
            throw new SQLException("Can't evaluate operator " + ((Expression) expression).operator + " on an index key");
        }
        return expression;
    }

    /** Whether a FOR condition holds on the bound record. */
    public static boolean isTrue(Object condition, int mode, String charset) throws SQLException {
        return Boolean.TRUE.equals(evaluate(condition, mode, charset));
    }
}
