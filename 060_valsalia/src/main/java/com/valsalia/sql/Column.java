package com.valsalia.sql;

import com.valsalia.sql.common.FieldDescriptor;

import java.io.Serializable;

/**
 * A column of a table as the engine holds it: its name, its position in the table, and its type,
 * size and scale through FieldDescriptor.
 */
public class Column extends FieldDescriptor implements Serializable {
    protected String name;

    protected int index;

    public Column(String name, int index) {
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return this.name;
    }

    public int getIndex() {
        return this.index;
    }

    /** The column's SQL type code. */
    public int getType() {
        return getSqlType();
    }

    public String toSqlString() {
        return this.name;
    }

    public String toString() {
        return this.name;
    }
}
