package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The java.sql.Types code of a value, by its Java class.
 */
public final class SqlTypes {

    private SqlTypes() {
    }

    public static int typeOf(Object value) {
        if (value == null) return Types.NULL;
        if (value instanceof String) return Types.VARCHAR;
        if (value instanceof Integer) return Types.INTEGER;
        if (value instanceof Double) return Types.DOUBLE;
        if (value instanceof Boolean) return Types.BIT;
        if (value instanceof java.sql.Date) return Types.DATE;
        if (value instanceof java.sql.Time) return Types.TIME;
        if (value instanceof java.util.Date) return Types.TIMESTAMP;
        if (value instanceof BigDecimal) return Types.DECIMAL;
        if (value instanceof Long) return Types.BIGINT;
        if (value instanceof Short) return Types.SMALLINT;
        if (value instanceof Byte) return Types.TINYINT;
        if (value instanceof Float) return Types.REAL;
        if (value instanceof byte[]) return Types.VARBINARY;
        return Types.OTHER;
    }
}
