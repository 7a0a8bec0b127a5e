package com.valsalia.sql.common;

import java.sql.Types;

/**
 * The JDBC type (java.sql.Types) that a cell's Java value is reported as, as the cells'
 * getRecordType gives it: 8 (DOUBLE) for a number read from a sheet, 12 (VARCHAR) for text.
 */
public final class ObjectSize {
    private ObjectSize() {
    }

    public static int sizeOf(Object value) {
        if (value == null)
            return Types.NULL;
        if (value instanceof String || value instanceof Character)
            return Types.VARCHAR;
        if (value instanceof Double)
            return Types.DOUBLE;
        if (value instanceof Float)
            return Types.REAL;
        if (value instanceof Integer)
            return Types.INTEGER;
        if (value instanceof Long)
            return Types.BIGINT;
        if (value instanceof Short)
            return Types.SMALLINT;
        if (value instanceof Byte)
            return Types.TINYINT;
        if (value instanceof java.math.BigDecimal || value instanceof java.math.BigInteger)
            return Types.DECIMAL;
        if (value instanceof Boolean)
            return Types.BOOLEAN;
        if (value instanceof java.sql.Date)
            return Types.DATE;
        if (value instanceof java.sql.Time)
            return Types.TIME;
        if (value instanceof java.util.Date)
            return Types.TIMESTAMP;
        if (value instanceof byte[])
            return Types.VARBINARY;
        return Types.OTHER;
    }
}
