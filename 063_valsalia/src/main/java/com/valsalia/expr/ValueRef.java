package com.valsalia.expr;

import java.sql.SQLException;

/**
 * A parameter marker of a statement (missing from the first commit; written from QueryPlanner,
 * which binds it to the statement's parameter block before a run and reads its value, for
 * example an INSERT whose rows come from a bound result set): its value is the bound block's value
 * at the marker's index, in the block's current row.
 */
public class ValueRef implements Expression {
    protected final int index;
    protected transient ValueBlock params;

    public ValueRef(int index) {
        this.index = index;
    }

    public void bind(ValueBlock params) {
        this.params = params;
    }

    public Object getValue(int n, String encoding) throws SQLException {
        return params.valueAt(index);
    }

    public Object evaluate(int n, String encoding) throws SQLException {
        return getValue(n, encoding);
    }

    public StringBuffer appendSql(StringBuffer buffer) {
        return buffer.append('?');
    }

    public int estimateSize(int n) throws SQLException {
        return ExpressionUtil.getDisplaySize(getValue(n, null), n);
    }
}
