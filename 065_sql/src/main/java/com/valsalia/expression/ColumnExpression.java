package com.valsalia.expression;

import com.valsalia.sql.common.Field;

/**
 * A reference to a column of the table an expression is bound to.
 */
public class ColumnExpression {
    private final String name;
    private final Field field;

    public ColumnExpression(String name, Field field) {
        this.name = name;
        this.field = field;
    }

    public Field getField() {
        return field;
    }

    /**
     * The java.sql.Types code of the column.
     */
    public int getDataType() {
        return field.getSqlType();
    }

    public String toString() {
        return name;
    }
}
