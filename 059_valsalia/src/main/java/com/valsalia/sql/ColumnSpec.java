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

    public int getPrecision() {
        return getSize();
    }

    public void setPrecision(int precision) {
        setSize(precision);
    }
}
