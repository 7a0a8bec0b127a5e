package com.valsalia.sql;

/**
 * A column of a binary SQL type, such as the VARBINARY _LobNoSQL_ column in which a table keeps
 * the locators of its large values (LobRowHandler).
 */
public class BinaryColumn extends Column {

    public BinaryColumn(int sqlType, int precision, int scale, String name) {
        setSqlType(sqlType);
        setPrecision(precision);
        setScale(scale);
        setRawValue(name);
    }

    /** The column's name (its text). */
    public void setName(String name) {
        setRawValue(name);
    }
}
