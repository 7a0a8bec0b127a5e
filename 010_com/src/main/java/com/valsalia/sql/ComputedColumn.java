package com.valsalia.sql;

import com.dorlafen.expression.Expression;

import java.sql.SQLException;

/**
 * A column computed from an expression over the rows of a result table: the value of each row is
 * computed once and kept until the table invalidates that row.
 */
public class ComputedColumn implements Expression {
    private final Object source;
    private Object[] values = new Object[16];
    private boolean[] known = new boolean[16];

    public ComputedColumn(Object source) {
        this.source = source;
    }

    /** The expression the values are computed from. */
    public Object getSource() {
        return source;
    }

    /** Forgets the value of ROW, which has changed. */
    public void invalidate(int row) {
        if (row >= 0 && row < known.length) {
            known[row] = false;
            values[row] = null;
        }
    }

    @Override
    public Object evaluate(int row, String charset) throws SQLException {
        if (row >= 0 && row < known.length && known[row]) {
            return values[row];
        }
        Object v = com.valsalia.aggregate.Operators.evaluate(source, row, charset);
        if (row >= 0) {
            if (row >= known.length) {
                int n = Math.max(row + 1, known.length * 2);
                values = java.util.Arrays.copyOf(values, n);
                known = java.util.Arrays.copyOf(known, n);
            }
            values[row] = v;
            known[row] = true;
        }
        return v;
    }

    @Override
    public int evaluateCode(int row) throws SQLException {
        return com.valsalia.aggregate.Operators.evaluateCode(source, row);
    }

    @Override
    public int getSqlType() {
        return source instanceof Expression ? ((Expression) source).getSqlType() : com.valsalia.sql.common.ValueConverter.getTypeCode(source);
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        return com.valsalia.aggregate.Operators.appendValue(sb, source);
    }

    @Override
    public Object clone() {
        return new ComputedColumn(source);
    }
}
