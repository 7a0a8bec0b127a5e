package com.valsalia.expr;

/**
 * A column named in an index or constraint definition, bound to the table column it names once
 * the table is known.
 */
public class ColumnRef {
    private final String name;
    private Object column;

    public ColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void bind(Object column) {
        this.column = column;
    }

    public Object getColumn() {
        return column;
    }

    public String toString() {
        return name;
    }
}
