package com.valsalia.cache;

import com.valsalia.global.NameBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.SqlTyped;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

/**
 * A column named in a statement (or a select item with an alias). The table that owns the column
 * binds it with setValue (the column read for the current row); a select item may instead wrap
 * an expression.
 */
public class ColumnRef implements Expression, NameBuilder, SqlTyped {
    private String name;

    private String alias;

    private Object expression;

    private Object value;

    public ColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setExpression(Object expression) {
        this.expression = expression;
    }

    /** The wrapped expression, else the bound column. */
    public Object getExpression() {
        return expression != null ? expression : value;
    }

    /** The bound column (null until a table binds it). */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object evaluate(int index, String restriction) throws SQLException {
        Object source = getExpression();
        if (source == null) {
            throw SQLState.SQLException("Column " + name + " isn't bound to a table.", 393216);
        }
        return ExprOperators.evaluate(source, index, restriction);
    }

    public int getType() {
        Object source = getExpression();
        if (source instanceof QualifiedName) {
            return ((QualifiedName) source).getType();
        }
        return source instanceof Expression ? ((Expression) source).getSqlType()
                : ExprOperators.sqlTypeOf(source);
    }

    public int getSqlType() {
        return getType();
    }

    public int sqlType() {
        return getType();
    }

    public int byteLength(int sqlType) throws SQLException {
        return ExprOperators.valueSize(getExpression(), sqlType);
    }

    public StringBuffer appendTo(StringBuffer buffer) {
        return buffer.append(name);
    }

    public String toString() {
        return name;
    }
}
