package com.valsalia.sql;

/**
 * A column as a table definition gives it: its name, JDBC type, length (the precision of a
 * number), decimals, the extra string of its type (the format of a date, time or timestamp, the
 * type name of another type) and its default value.
 */
public class ColumnInfo {
    private String name;
    private final int type;
    private final int length;
    private final int scale;
    private final String extra;
    private Object defaultValue;

    public ColumnInfo(int type, int length, int scale, String extra) {
        this.type = type;
        this.length = length;
        this.scale = scale;
        this.extra = extra;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }

    /** The type's extra string: a date, time or timestamp format, or null. */
    public String getFormat() {
        return extra;
    }

    /** The default value, null for none. */
    public Object getValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
