package com.valsalia.aggregate;

import java.sql.SQLException;

/**
 * A statement parameter ('?' or a named one) in an expression: its 0-based index among the
 * statement's parameters, its name when it has one, and the value bound to it.
 */
public class ParameterValue implements Expression {
    private final int index;
    private String name;
    protected Object value;

    public ParameterValue(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Binds a value to the parameter before its statement runs (RemoteConnection.executeStatement). */
    public void setValue(Object value) {
        this.value = value;
    }

    public Object evaluate(int row, String encoding) throws SQLException {
        return value;
    }

    public Object getValue(int row, String encoding) throws SQLException {
        return evaluate(row, encoding);
    }

    public StringBuffer appendTo(StringBuffer sql) {
        return sql.append('?');
    }

    public Object clone() {
        ParameterValue copy = new ParameterValue(index);
        copy.name = name;
        copy.value = value;
        return copy;
    }
}
