package com.valsalia.sql;

/**
 * A column set to a value in a statement: the name and the value, an SQL expression's text or a
 * value standing for itself.
 */
public class ColumnValue {
    private final String name;
    private final Object value;

    public ColumnValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
