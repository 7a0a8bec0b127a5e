package com.valsalia.sql;

import com.valsalia.sql.common.IdentifierAttributes;

/**
 * A column as a table definition gives it: its name, JDBC type, length, precision (held in size),
 * scale, default value and the date/time pattern of its text form.
 */
public class ColumnSpec extends IdentifierAttributes {
    public String name;
    public Object defaultValue;
    public String formatPattern;

    public ColumnSpec() {
    }

    public ColumnSpec(String name, int sqlType, int length, int precision, int scale, Object defaultValue) {
        this.name = name;
        setSqlType(sqlType);
        setLength(length);
        setPrecision(precision);
        setScale(scale);
        this.defaultValue = defaultValue;
    }

    public int getPrecision() {
        return getSize();
    }

    public void setPrecision(int precision) {
        setSize(precision);
    }
}
