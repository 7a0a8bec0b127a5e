package com.dorlafen.json.page;

/**
 * A property a ColumnMapper takes: its name, its java.sql.Types type (the value is converted to
 * it) and whether a value for it must pass validation.
 */
public class FieldDescriptor {
    public final String name;
    public final int type;
    public final boolean required;

    public FieldDescriptor(String name, int type, boolean required) {
        this.name = name;
        this.type = type;
        this.required = required;
    }

    public FieldDescriptor(String name, int type) {
        this(name, type, false);
    }
}
