package com.valsalia.d;

/**
 * A reference to a column by name, bound to the cursor its values are read through.
 */
public class ColumnRef extends Expr {
    private String name;
    private Object cursor;

    public ColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void bind(Object cursor) {
        this.cursor = cursor;
    }

    public String toString() {
        return name;
    }
}
