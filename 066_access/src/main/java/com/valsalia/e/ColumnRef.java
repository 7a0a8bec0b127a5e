package com.valsalia.e;

import com.valsalia.sql.common.FieldBase;

/**
 * A column named in an expression, bound to the column it resolves to.
 */
public class ColumnRef {
    private final String name;
    private FieldBase column;

    public ColumnRef(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void bind(FieldBase column) {
        this.column = column;
    }

    public FieldBase getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return name;
    }
}
