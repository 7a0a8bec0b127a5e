package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.SqlPredicate;

/**
 * A predicate an index serves (missing from the first commit, written from its callers):
 * QueryPlanner builds it from a predicate whose indexed operand is the left side, sql being that
 * operand's SQL text, by which the table finds its index; an ORDER BY or DISTINCT served by the
 * same index sets sortOperator and direction (80 ascending, 81 descending). Tables cache the rows
 * it selects under keyOf unless uncacheable is set; recheck makes a table evaluate the
 * whole predicate again on every candidate row, materialize keeps only the rows that pass.
 */
public class Condition extends SqlPredicate {
    public String sql;
    public int options;
    public int sortOperator;
    public int direction = 80;
    /** Set by the planner on every condition its plan serves through an index. */
    public boolean indexed;
    public boolean uncacheable;
    public boolean recheck;
    public boolean materialize;
    public int joinType;
    public int columnIndex;
    public int valueIndex;

    public Condition(int operator, Object indexedOperand, Object value, String sql, int options) {
        super(operator, indexedOperand, value);
        this.sql = sql;
        this.options = options;
    }

    /**
     * How a stored key compares with the searched value for op, cmp being the key's comparison
     * with the value: bit 1 the key satisfies op, 2 the scan is past the range (stop), 4 the key is
     * before the range; 0 the key doesn't satisfy op but the scan goes on. A null key (cmp
     * Integer.MIN_VALUE) sorts first and satisfies no comparison.
     */
    public static int matches(int cmp, int op) {
        if (cmp == Integer.MIN_VALUE)
            return op == 31 ? 0 : 4;
        switch (op) {
        case 25:
        case 32:
            return cmp == 0 ? 1 : (cmp > 0 ? 2 : 4);
        case 27:
            return cmp > 0 ? 1 : 4;
        case 28:
            return cmp < 0 ? 1 : 2;
        case 29:
            return cmp >= 0 ? 1 : 4;
        case 30:
            return cmp <= 0 ? 1 : 2;
        case 31:
            return cmp != 0 ? 1 : 0;
        default:
            return cmp == 0 ? 1 : 0;
        }
    }

    /** The key the rows of cond for value are cached under: the indexed SQL, the operator, the value. */
    public static StringBuffer keyOf(Condition cond, Object value) {
        StringBuffer key = new StringBuffer(cond.sql == null ? "" : cond.sql);
        key.append(' ').append(ExpressionUtil.operatorSymbol(cond.operator)).append(' ');
        if (value instanceof Object[])
            return ExpressionUtil.appendTextList(key, (Object[]) value, 0, ((Object[]) value).length);
        return ExpressionUtil.appendText(key, value, true);
    }
}
