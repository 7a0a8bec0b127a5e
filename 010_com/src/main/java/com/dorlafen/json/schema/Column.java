package com.dorlafen.json.schema;

/**
 * A member of a schema object: its name, its SQL type and whether values are checked.
 */
public class Column {
    public final String name;
    public final int type;
    public final boolean checkValue;

    public Column(String name, int type) {
        this(name, type, false);
    }

    public Column(String name, int type, boolean checkValue) {
        this.name = name;
        this.type = type;
        this.checkValue = checkValue;
    }
}
