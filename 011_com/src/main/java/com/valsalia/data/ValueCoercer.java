package com.valsalia.data;

import com.dorlafen.global.ValueConverter;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Turns a value into the Java kind a column of an SQL type holds.
 */
public final class ValueCoercer {
    private ValueCoercer() {
    }

    public static Object coerce(int type, Object value, int mode, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        switch (type) {
            case Types.BIT:
            case Types.BOOLEAN:
                return ValueConverter.toBoxedBoolean(value, charset);
            case Types.TINYINT:
            case Types.SMALLINT:
            case 1116:
                return Short.valueOf(ValueConverter.toShort(value, charset));
            case Types.INTEGER:
            case 1118:
                return ValueConverter.toInteger(value, charset);
            case Types.BIGINT:
                return ValueConverter.toLongObject(value, charset);
            case Types.REAL:
                return Float.valueOf(ValueConverter.toFloat(value, charset));
            case Types.DOUBLE:
            case Types.FLOAT:
                return ValueConverter.toDoubleObject(value, charset, null);
            case Types.NUMERIC:
            case Types.DECIMAL:
            case 1112:
                return ValueConverter.toBigDecimal(value, charset);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return ValueConverter.toTimestamp(value, null, charset, null, true);
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                return ValueConverter.toStringValue(value, charset);
            default:
                return value;
        }
    }
}
