package com.valsalia.sql;

import com.dorlafen.expression.Expression;
import com.dorlafen.global.ColumnRef;

import java.sql.SQLException;

/**
 * A variable that a connection's statements declare and set: its name and its value, which may be
 * an expression evaluated when the variable is read.
 */
public class Variable {
    private final ColumnRef name;
    private Object value;

    public Variable(ColumnRef name, Object value) {
        this.name = name;
        this.value = value;
    }

    public ColumnRef getName() {
        return name;
    }

    public Object getValue(int context, String encoding) throws SQLException {
        return value instanceof Expression ? ((Expression) value).evaluate(context, encoding) : value;
    }

    public Object getRawValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
