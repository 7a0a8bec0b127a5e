package com.valsalia.expr;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A named value of a statement, such as a select item or a column reference, with its alias
 * (missing from the first commit, written from its callers): the name it was written with, the
 * value or expression it stands for once known (its target), and the alias it is shown under.
 */
public class Wrapper implements Expression, Serializable {
    private String name;
    private Object target;
    private String alias;

    /** The SQL type it was given, which wins over its target's; null when none was. */
    private Integer type;

    public void setType(Integer type) {
        this.type = type;
    }

    public Wrapper(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Renames it, as a table drops its own name from a column qualified with it. */
    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public Object getTarget() {
        return target;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    /** The SQL type of what the name stands for: its column's type, else its value's. */
    public int getSqlType() {
        if (type != null)
            return type.intValue();
        return target instanceof com.valsalia.sql.common.ColumnDescriptor
                ? ((com.valsalia.sql.common.ColumnDescriptor) target).getType() : ExpressionUtil.hashKeyOf(target);
    }

    /** The wrapped expression; the same as getTarget and unwrap. */
    public Object getExpression() {
        return target;
    }

    public Object unwrap() {
        return target;
    }

    public Object evaluate(int n, String encoding) throws SQLException {
        return ExpressionUtil.evaluate(target, n, encoding);
    }

    public StringBuffer appendSql(StringBuffer buffer) {
        return buffer.append(name);
    }

    public int estimateSize(int n) throws SQLException {
        return target instanceof Expression ? ((Expression) target).estimateSize(n) : ExpressionUtil.getDisplaySize(target, n);
    }

    public String toString() {
        return name;
    }
}
