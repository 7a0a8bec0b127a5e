package com.valsalia.e;

import com.valsalia.global.Convert;
import com.valsalia.global.SQLState;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

/**
 * Values converted to the Java class a column's SQL type holds. Besides java.sql.Types the types
 * are 1112 (currency), 1114 (OLE object), 1116 (byte), 1117 (GUID) and 1118 (complex value id).
 */
public final class ValueUtil {
    private ValueUtil() {
    }

    public static boolean isCharacterType(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case 1117:
                return true;
            default:
                return false;
        }
    }

    /**
     * value as the class of sqlType: Boolean, Short, Integer, Float, Double, BigDecimal, Timestamp,
     * String or byte[]; null stays null. charset decodes bytes given for text; mode is the
     * caller's conversion mode, the same for every type here.
     */
    public static Object convert(int sqlType, Object value, int mode, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    if (value instanceof Boolean) {
                        return value;
                    }
                    if (value instanceof Number) {
                        return ((Number) value).doubleValue() != 0;
                    }
                    String b = text(value, charset).trim();
                    return b.equalsIgnoreCase("true") || b.equalsIgnoreCase("yes") || b.equals("-1") || b.equals("1");
                case 1116:
                case Types.SMALLINT:
                    return (short) number(value, charset).intValue();
                case Types.INTEGER:
                case 1118:
                    return number(value, charset).intValue();
                case Types.REAL:
                    return number(value, charset).floatValue();
                case Types.DOUBLE:
                case Types.FLOAT:
                    return number(value, charset).doubleValue();
                case 1112:
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return new BigDecimal(number(value, charset).toString());
                case Types.TIMESTAMP:
                case Types.DATE:
                case Types.TIME:
                    if (value instanceof java.util.Date) {
                        return new Timestamp(((java.util.Date) value).getTime());
                    }
                    String t = text(value, charset).trim();
                    if (sqlType == Types.DATE && t.indexOf(':') < 0) {
                        return new Timestamp(java.sql.Date.valueOf(t).getTime());
                    }
                    if (sqlType == Types.TIME && t.indexOf('-') < 0) {
                        return new Timestamp(java.sql.Time.valueOf(t).getTime());
                    }
                    return Timestamp.valueOf(t);
                case 1117:
                    if (value instanceof byte[]) {
                        return value;
                    }
                    return UUID.fromString(text(value, charset).replace("{", "").replace("}", "").trim()).toString();
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case 1114:
                    return value instanceof byte[] ? value : Convert.encodeString(text(value, charset), charset);
                default:
                    return text(value, charset);
            }
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Can't convert " + Convert.toDisplayString(value, charset) + " to SQL type " + sqlType,
                                        e, 0x22018);
        }
    }

    private static String text(Object value, String charset) {
        return Convert.decodeText(value, charset);
    }

    private static Number number(Object value, String charset) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? -1 : 0;
        }
        return new BigDecimal(text(value, charset).trim());
    }
}
