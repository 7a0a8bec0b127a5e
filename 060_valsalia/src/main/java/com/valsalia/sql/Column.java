package com.valsalia.sql;

import com.valsalia.sql.common.FieldDescriptor;

import java.io.Serializable;

/**
 * A column of a table as the engine holds it: its name, its position in the table, and its type,
 * size and scale through FieldDescriptor.
 */
public class Column extends FieldDescriptor implements Serializable {
    protected String name;

    protected String remarks;

    protected Object defaultValue;

    protected int index;

    protected Column() {
    }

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

    public int getSize() {
        return getLength();
    }

    /** ResultSetMetaData's nullability code, which FieldDescriptor keeps as its fetch direction. */
    public int getNullable() {
        return getFetchDirection();
    }

    public String getRemarks() {
        return this.remarks;
    }

    public Object getDefaultValue() {
        return this.defaultValue;
    }

    /** The column's SQL type code. */
    public int getType() {
        return getSqlType();
    }

    /** Takes the name, position and type of another column. */
    public void copyFrom(Column other) {
        super.copyFrom(other);
        this.name = other.name;
        this.index = other.index;
    }

    public String toSqlString() {
        return this.name;
    }

    public String toString() {
        return this.name;
    }
}
