package com.valsalia.sql.common;

import java.math.BigDecimal;
import java.sql.Types;

/**
 * The JDBC type of a value the parser holds.
 */
public final class SqlTypes {
    /** The type of a value that is known only when its expression is evaluated. */
    public static final int UNKNOWN = -80298029;

    private SqlTypes() {
    }

    /**
     * The java.sql.Types code of a constant: BIT for a Boolean, NULL for null, the numeric, text,
     * binary and date-time types for their Java classes, and UNKNOWN for anything else (an
     * expression, a parameter).
     */
    public static int typeOf(Object value) {
        if (value == null) return Types.NULL;
        if (value instanceof Boolean) return Types.BIT;
        if (value instanceof String || value instanceof Character) return Types.VARCHAR;
        if (value instanceof Integer) return Types.INTEGER;
        if (value instanceof Long) return Types.BIGINT;
        if (value instanceof Short) return Types.SMALLINT;
        if (value instanceof Byte) return Types.TINYINT;
        if (value instanceof Double) return Types.DOUBLE;
        if (value instanceof Float) return Types.REAL;
        if (value instanceof BigDecimal) return Types.DECIMAL;
        if (value instanceof java.sql.Timestamp) return Types.TIMESTAMP;
        if (value instanceof java.sql.Time) return Types.TIME;
        if (value instanceof java.sql.Date) return Types.DATE;
        if (value instanceof byte[]) return Types.VARBINARY;
        return UNKNOWN;
    }
}
