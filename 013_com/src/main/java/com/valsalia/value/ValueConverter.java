package com.valsalia.value;

import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SqlErrors;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Converts values to the type of a column.
 */
public final class ValueConverter {
    private ValueConverter() {
    }

    /**
     * The value as the SQL type (java.sql.Types); text and bytes are read as text, null stays
     * null. Text of another kind fails.
     */
    public static Object convert(int sqlType, Object value, int mode, String encoding) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[] && (sqlType == Types.BINARY || sqlType == Types.VARBINARY
                || sqlType == Types.LONGVARBINARY || sqlType == Types.BLOB)) {
            return value;
        }
        String t = ObjectUtil.asString(value, encoding).trim();
        try {
            switch (sqlType) {
                case Types.BIT:
                case Types.BOOLEAN:
                    return Boolean.valueOf(t.equalsIgnoreCase("true") || t.equals("1") || t.equalsIgnoreCase("t")
                            || t.equalsIgnoreCase("y") || t.equalsIgnoreCase("yes"));
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.INTEGER:
                    return Integer.valueOf(t.startsWith("+") ? t.substring(1) : t);
                case Types.BIGINT:
                    return Long.valueOf(t.startsWith("+") ? t.substring(1) : t);
                case Types.REAL:
                    return Float.valueOf(t);
                case Types.FLOAT:
                case Types.DOUBLE:
                    return Double.valueOf(t);
                case Types.NUMERIC:
                case Types.DECIMAL:
                    return new BigDecimal(t);
                case Types.DATE:
                    return java.sql.Date.valueOf(t.length() > 10 ? t.substring(0, 10) : t);
                case Types.TIME:
                    return java.sql.Time.valueOf(t.length() == 5 ? t + ":00" : t);
                case Types.TIMESTAMP:
                    t = t.replace('T', ' ');
                    if (t.length() == 10) {
                        t += " 00:00:00";
                    } else if (t.length() == 16) {
                        t += ":00";
                    }
                    return java.sql.Timestamp.valueOf(t);
                case Types.BINARY:
                case Types.VARBINARY:
                case Types.LONGVARBINARY:
                case Types.BLOB:
                    return ObjectUtil.toBytes(t, encoding);
                default:
                    return ObjectUtil.asString(value, encoding);
            }
        } catch (IllegalArgumentException e) {
            throw SqlErrors.create("Can't convert " + t + " to type " + sqlType, 139264);
        }
    }

    /**
     * An ARRAY value: a list of elements of the class named ("java.lang.Integer"), read from text
     * such as "[1, 2, 3]" or "{1,2,3}"; its toString is that text again.
     */
    public static Object convert(String className, Object value, boolean strict, String encoding)
            throws SQLException {
        if (value == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
            return list;
        }
        if (value instanceof List) {
            list.addAll((List<?>) value);
            return list;
        }
        String t = ObjectUtil.asString(value, encoding).trim();
        if ((t.startsWith("[") && t.endsWith("]")) || (t.startsWith("{") && t.endsWith("}"))) {
            t = t.substring(1, t.length() - 1);
        }
        int type = typeOf(className);
        for (String part : t.split(",")) {
            if (part.trim().length() > 0) {
                list.add(convert(type, part.trim(), 0, encoding));
            }
        }
        return list;
    }

    private static int typeOf(String className) {
        if (className == null) {
            return Types.VARCHAR;
        }
        switch (className.replace("[]", "")) {
            case "java.lang.Integer":
            case "java.lang.Short":
            case "java.lang.Byte":
                return Types.INTEGER;
            case "java.lang.Long":
                return Types.BIGINT;
            case "java.lang.Double":
            case "java.lang.Float":
                return Types.DOUBLE;
            case "java.math.BigDecimal":
                return Types.NUMERIC;
            case "java.lang.Boolean":
                return Types.BOOLEAN;
            case "java.sql.Date":
                return Types.DATE;
            case "java.sql.Time":
                return Types.TIME;
            case "java.sql.Timestamp":
                return Types.TIMESTAMP;
            default:
                return Types.VARCHAR;
        }
    }
}
