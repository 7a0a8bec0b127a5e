package com.valsalia.expression;

/**
 * A column that an index expression names (CREATE INDEX takes only these as key parts); it is a
 * field reference under its column name.
 */
public class ColumnReference extends FieldReference {

    public ColumnReference(String name) {
        super(name);
    }

    public String getColumnName() {
        return getName();
    }
}
