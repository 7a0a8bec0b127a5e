package com.valsalia.sql;

/**
 * A column as a table definition gives it (missing from the first commit, written from its
 * callers): name, SQL type, declared width and scale, the pattern of a date, time or timestamp
 * column (the last argument, when it is text), and the default value. The text driver also
 * reads its table options from pseudo-columns such as "_CSV_Separator", whose default value is
 * the option.
 */
public class ColumnDesc {
    public String name;
    private int type;
    private int size;
    private int scale;
    public String dateFormat;
    public Object defaultValue;

    public ColumnDesc(String name, int type, int size, int scale, Object format) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.scale = scale;
        this.dateFormat = format instanceof String ? (String) format : null;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public int getScale() {
        return scale;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }
}
