package com.valsalia.sql;

/**
 * What a driver knows of one field of a table: the column it declares, under its name.
 */
public abstract class FieldDescriptor extends ColumnDefinition {

    /** Takes over the description of another field. */
    public void copyFrom(FieldDescriptor other) {
        assign(other);
        columnName = other.columnName;
        typeName = other.typeName;
        keyNumber = other.keyNumber;
        unique = other.unique;
    }

    public String getName() {
        return columnName;
    }
}
