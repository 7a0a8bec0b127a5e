package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A subquery standing as a value in an expression (missing from the first commit; written from
 * SqlPredicate, which evaluates it, and ParseActions, which builds it beside the SubQuery that
 * holds its query, SubQueryNode). Its rows are the result set the planner attaches with setResult. For a
 * quantified comparison (127 ALL, 128 ANY) the predicate takes the quantifier and this node keeps
 * the comparison operator. A resolved subquery reads the outer row, so its values are read again
 * on every use instead of kept.
 */
public class SubQueryExpression implements Expression {
    public int operator = -19720829;
    public boolean resolved;
    /** The subqueries nested in this one, in the order the parser met them. */
    protected SubQueryExpression[] children;
    protected ResultSet result;
    private Object[] values;
    private Boolean rows;

    public void setResult(ResultSet result) {
        this.result = result;
        values = null;
        rows = null;
    }

    private int columnCount() throws SQLException {
        return result.getMetaData().getColumnCount();
    }

    /** The single value of a one-column subquery; null with no rows, an error with more than one. */
    public Object evaluate(int rowIndex, String encoding) throws SQLException {
        Object[] column = evaluateValues(rowIndex, encoding);
        if (column.length > 1)
            throw SQLState.SQLException("Subquery returns more than one row.", 270336);
        return column.length == 0 ? null : column[0];
    }

    /** The values of a one-column subquery, in row order. */
    public Object[] evaluateValues(int rowIndex, String encoding) throws SQLException {
        if (values == null || resolved) {
            if (columnCount() > 1)
                throw SQLState.SQLException("Subquery returns more than one column.", 270336);
            ObjectArrayList list = new ObjectArrayList();
            result.beforeFirst();
            while (result.next())
                list.add(result.getObject(1));
            values = list.toArray();
        }
        return values;
    }

    /** Whether the subquery has a row (EXISTS). */
    public boolean hasRows() throws SQLException {
        if (rows == null || resolved) {
            result.beforeFirst();
            rows = Boolean.valueOf(result.next());
        }
        return rows.booleanValue();
    }

    /**
     * value compared by this node's operator with each row: 128 (ANY) is TRUE at the first row that
     * matches, 127 (ALL) FALSE at the first that doesn't; a comparison with a null gives no
     * decision. With no deciding row ANY is FALSE and ALL TRUE.
     */
    public Boolean compareQuantified(int quantifier, Object value, int rowIndex, String encoding) throws SQLException {
        Object[] column = evaluateValues(rowIndex, encoding);
        for (int i = 0; i < column.length; i++) {
            Object b = ExpressionUtil.applyBinary(operator, value, column[i], rowIndex, encoding);
            if (Boolean.TRUE.equals(b)) {
                if (quantifier == 128)
                    return Boolean.TRUE;
            } else if (Boolean.FALSE.equals(b) && quantifier == 127)
                return Boolean.FALSE;
        }
        return quantifier == 128 ? Boolean.FALSE : Boolean.TRUE;
    }

    /**
     * (values) IN / NOT IN the subquery's rows, each row compared column by column with operator
     * (25 for IN, 31 for NOT IN): IN is TRUE at the first row equal in every column, NOT IN FALSE
     * at the first such row.
     */
    public Boolean evaluateIn(int operator, Object[] left, int rowIndex, String encoding) throws SQLException {
        if (columnCount() != left.length)
            throw SQLState.SQLException("Subquery has " + columnCount() + " columns for " + left.length + " values.", 270336);
        result.beforeFirst();
        while (result.next()) {
            boolean equal = true;
            for (int i = 0; i < left.length && equal; i++)
                equal = Boolean.TRUE.equals(ExpressionUtil.applyBinary(25, left[i], result.getObject(i + 1), rowIndex, encoding));
            if (equal)
                return Boolean.valueOf(operator == 25);
        }
        return Boolean.valueOf(operator != 25);
    }

    /** The node holds no query text of its own; it is named by its identity. */
    public StringBuffer appendSql(StringBuffer buffer) {
        return buffer.append("SUBQUERY@").append(Integer.toHexString(System.identityHashCode(this)));
    }

    public int estimateSize(int rowIndex) throws SQLException {
        return ExpressionUtil.getDisplaySize(evaluate(rowIndex, null), rowIndex);
    }

    /** The parser's list of subquery values at one depth as an array; null when it is empty. */
    protected static SubQueryExpression[] collect(ObjectArrayList values) {
        SubQueryExpression[] result = null;
        if (values != null && values.size() > 0) {
            result = new SubQueryExpression[values.size()];
            values.loadFrom(result);
        }
        return result;
    }

    /** The new values first, then the existing ones; existing unchanged when there are none new. */
    protected static SubQueryExpression[] merge(SubQueryExpression[] existing, ObjectArrayList values) {
        if (values == null || values.size() == 0)
            return existing;
        if (existing == null)
            return collect(values);
        SubQueryExpression[] combined = new SubQueryExpression[existing.length + values.size()];
        values.loadFrom(combined);
        System.arraycopy(existing, 0, combined, values.size(), existing.length);
        return combined;
    }
}
