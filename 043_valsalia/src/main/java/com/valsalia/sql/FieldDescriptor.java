package com.valsalia.sql;

/**
 * What a driver knows of one field of a table: its name.
 */
public abstract class FieldDescriptor {
    protected String name;

    /** Takes over the description of another field. */
    public void copyFrom(FieldDescriptor other) {
        name = other.name;
    }

    public String getName() {
        return name;
    }
}
