package com.dorlafen.types;

import com.dorlafen.global.ValueParser;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Conversion of a value to a column's or variable's JDBC type, as a column's values and defaults
 * and the connection's variables are stored.
 */
public final class TypeConverter {

    private TypeConverter() {
    }

    /**
     * The value as the JDBC type sqlType; null stays null, and a type with no conversion here
     * keeps the value as it is. mode is the callers' conversion mode; the value itself decides
     * how it is read, text in charset.
     */
    public static Object convert(int sqlType, Object value, int mode, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return ValueParser.toText(value, charset);
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.valueOf(ValueParser.toBoolean(value, charset));
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.valueOf(ValueParser.toInt(value, charset));
            case Types.BIGINT:
                return Long.valueOf(ValueParser.toLong(value, charset));
            case Types.REAL:
                return Float.valueOf(ValueParser.toFloat(value, charset));
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.valueOf(ValueParser.toDouble(value, charset, null));
            case Types.NUMERIC:
            case Types.DECIMAL:
            case 1112:
                Number number = ValueParser.toNumber(value, charset);
                return number instanceof BigDecimal ? number : new BigDecimal(number.toString());
            case Types.DATE:
                return ValueParser.toDate(value, charset, null);
            case Types.TIME:
                return ValueParser.toTime(value, charset, null);
            case Types.TIMESTAMP:
                return ValueParser.toTimestamp(value, charset, null);
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
                return ValueParser.toBytes(value, charset);
            default:
                return value;
        }
    }
}
