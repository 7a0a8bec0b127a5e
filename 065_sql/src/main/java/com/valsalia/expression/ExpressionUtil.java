package com.valsalia.expression;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * What the index code asks of parsed index expressions: their text, type and length. Their values
 * are computed by the SQL engine, which this part does not hold.
 */
public final class ExpressionUtil {
    private ExpressionUtil() {
    }

    public static Boolean toBoolean(boolean value) {
        return Boolean.valueOf(value);
    }

    /**
     * Appends the expression's text: a column its name, a joined pair its operands around the
     * operator.
     */
    public static StringBuffer appendExpression(StringBuffer buffer, Object expression) {
        if (expression instanceof BinaryExpression) {
            BinaryExpression binary = (BinaryExpression) expression;
            appendExpression(buffer, binary.left);
            buffer.append(binary.operator == 17 ? "+" : " " + binary.operator + " ");
            appendExpression(buffer, binary.right);
        } else {
            buffer.append(expression);
        }
        return buffer;
    }

    /**
     * The java.sql.Types code of the expression's value; a joined pair has its left operand's
     * type, a condition is BOOLEAN.
     */
    public static int getDataType(Object expression) {
        if (expression instanceof ColumnExpression)
            return ((ColumnExpression) expression).getDataType();
        if (expression instanceof BinaryExpression)
            return getDataType(((BinaryExpression) expression).left);
        if (expression instanceof Condition)
            return Types.BOOLEAN;
        return Types.NULL;
    }

    /**
     * The length of the expression's value in bytes: a column its field size, joined texts the
     * sum of theirs.
     */
    public static int getLength(Object expression, int mode) {
        if (expression instanceof ColumnExpression)
            return ((ColumnExpression) expression).getField().getPrecision();
        if (expression instanceof BinaryExpression && ((BinaryExpression) expression).operator == 17)
            return getLength(((BinaryExpression) expression).left, mode)
                    + getLength(((BinaryExpression) expression).right, mode);
        return 0;
    }

    /**
     * The value of the expression for the bound record; null for no expression.
     */
    public static Object evaluate(Object expression, int mode, String encoding) throws SQLException {
        if (expression == null)
            return null;
        throw noEngine(expression);
    }

    /**
     * Whether the bound record passes the filter; every record passes no filter.
     */
    public static boolean isTrue(Object filter, int mode, String encoding) throws SQLException {
        if (filter == null)
            return true;
        throw noEngine(filter);
    }

    private static SQLException noEngine(Object expression) {
        return SQLState.SQLException("Can't evaluate " + expression
                + ": expressions are evaluated by the SQL engine, which this driver part does not hold", 393216);
    }
}
