package com.valsalia.aggregate;

import java.sql.SQLException;

/**
 * An operator applied across several operands in turn, left to right: an index's key expression
 * over several columns (IndexColumn, operator 22, '+': numbers add, other values join as text).
 * HxttParameterMetaData reads its operator and operands. Written from those callers.
 */
public class CompositeValue implements Expression {
    public int operator;
    public Object[] operands;

    public CompositeValue(int operator, Object[] operands) {
        this.operator = operator;
        this.operands = operands;
    }

    public Object evaluate(int index, String encoding) throws SQLException {
        Object result = null;
        for (int i = 0; i < operands.length; i++) {
            Object value = ExprUtil.evaluate(operands[i], index, encoding);
            if (i == 0)
                result = value;
            else if (operator == 22 && !(result instanceof Number && value instanceof Number))
                result = result == null || value == null ? null : result.toString() + value;
            else
                result = new BinaryValue(operator, result, value).evaluate(index, encoding);
        }
        return result;
    }

    /** The operands folded into nested binary terms, as BinaryValue writes them. */
    private Object fold(Object[] values) {
        Object term = values.length == 0 ? null : values[0];
        for (int i = 1; i < values.length; i++)
            term = new BinaryValue(operator, term, values[i]);
        return term;
    }

    public StringBuffer appendTo(StringBuffer sql) {
        return ExprUtil.appendSql(sql, fold(operands));
    }

    public Object clone() {
        return new CompositeValue(operator, (Object[]) ExprUtil.copy(operands));
    }

    /** The expression as it reads (a result column's name): its operands joined by the operator. */
    public String toString() {
        return String.valueOf(fold(operands));
    }
}
