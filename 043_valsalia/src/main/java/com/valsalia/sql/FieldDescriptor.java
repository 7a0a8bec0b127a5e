package com.valsalia.sql;

/**
 * What a driver knows of one field of a table: its name and its stored length.
 */
public abstract class FieldDescriptor {
    protected String name;
    protected int length;

    /** Takes over the description of another field. */
    public void copyFrom(FieldDescriptor other) {
        name = other.name;
        length = other.length;
    }

    public String getName() {
        return name;
    }

    public int getLength() {
        return length;
    }
}
