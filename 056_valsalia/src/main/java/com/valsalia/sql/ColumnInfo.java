package com.valsalia.sql;

import com.valsalia.sql.common.SqlColumn;

/**
 * A column described by its JDBC metadata (type, precision or length, scale, name), from which
 * the driver builds a column of its own format. An ARRAY column's dimensions are its sizes.
 */
public class ColumnInfo extends SqlColumn {

    public ColumnInfo(int sqlType, int precision, int scale, String name) {
        setSqlType(sqlType);
        setPrecision(precision);
        setLength(precision);
        setScale(scale);
        setName(name);
    }

    public int getType() {
        return getSqlType();
    }

    public int[] getArrayDimensions() {
        return getSizes();
    }

    public String toLiteral() {
        return getName();
    }

    /** The width of a row of these columns: their lengths summed. */
    public static int totalWidth(SqlColumn[] columns) {
        int width = 0;
        for (int i = 0; i < columns.length; i++)
            width += columns[i].getLength();
        return width;
    }
}
