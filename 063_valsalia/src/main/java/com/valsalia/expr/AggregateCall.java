package com.valsalia.expr;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ObjectUtils;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * An aggregate function of a select (missing from the first commit; written from QueryPlanner, which checks where
 * one stands, shares equal ones and reads its operand and kind, and CachedRow, which resets each one for a cursor and
 * accumulates it for each joined row, and RowStream, which keeps its state for each group): COUNT, SUM, AVG, MIN or MAX of its operand, nulls left out, and COUNT(*)
 * (kind 3, a null operand), which reads no column and so counts every joined row.
 */
public class AggregateCall implements Expression, Serializable {
    private static final String[] NAMES = {"COUNT", "SUM", "AVG", "COUNT", "MIN", "MAX"};
    private final int kind;
    private final Object operand;
    private transient long count;
    private transient Object value;

    public AggregateCall(String name, Object operand) throws SQLException {
        int k = -1;
        for (int i = 0; i < NAMES.length; i++)
            if (i != 3 && NAMES[i].equalsIgnoreCase(name))
                k = i;
        if (k < 0)
            throw new SQLException("Unknown aggregate function " + name);
        this.kind = k == 0 && operand == null ? 3 : k;
        this.operand = operand;
    }

    public int getKind() {
        return kind;
    }

    public Object getOperand() {
        return operand;
    }

    /** Starts a new group. */
    public void reset() {
        count = 0;
        value = null;
    }

    /** What it has accumulated, to be brought back through setState. */
    public Object[] getState() {
        return new Object[] { Long.valueOf(count), value };
    }

    public void setState(Object[] state) {
        count = ((Long) state[0]).longValue();
        value = state[1];
    }

    /** Takes the operand's value in the current joined row. */
    public void accumulate(int n, String encoding) throws SQLException {
        if (kind == 3) {
            count++;
            return;
        }
        Object v = ExpressionUtil.evaluate(operand, n, encoding);
        if (v == null)
            return;
        count++;
        if (kind == 1 || kind == 2)
            value = value == null ? v : ExpressionUtil.applyBinary(17, value, v, n, encoding);
        else if (kind == 4 || kind == 5) {
            int c = value == null ? 0 : ArrayUtils.compareValues(v, value, encoding);
            if (value == null || (kind == 4 ? c < 0 : c > 0))
                value = v;
        }
    }

    public Object evaluate(int n, String encoding) throws SQLException {
        if (kind == 0 || kind == 3)
            return Long.valueOf(count);
        if (kind == 2)
            return value == null ? null : ExpressionUtil.applyBinary(19, ObjectUtils.toBigDecimal(value, encoding), Long.valueOf(count), n, encoding);
        return value;
    }

    public StringBuffer appendSql(StringBuffer buffer) {
        buffer.append(NAMES[kind]).append('(');
        if (kind == 3)
            buffer.append('*');
        else
            ExpressionUtil.appendSql(buffer, operand);
        return buffer.append(')');
    }

    public int estimateSize(int n) throws SQLException {
        return kind == 0 || kind == 3 ? 20 : ExpressionUtil.getDisplaySize(operand, n);
    }

    public boolean equals(Object o) {
        return o instanceof AggregateCall && ((AggregateCall) o).kind == kind && ObjectUtils.equal(operand, ((AggregateCall) o).operand);
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        return appendSql(new StringBuffer()).toString();
    }
}
