package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts the values compared with index keys to the key's type.
 */
public final class ValueConverter {
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyyMMdd"};

    private ValueConverter() {
    }

    private static SQLException failure(Object value, String type) {
        return SQLState.SQLException("Failed to convert " + value + " to " + type, 139264);
    }

    private static String text(Object value, String encoding) {
        return value instanceof byte[] ? TextCodec.decode((byte[]) value, encoding).trim() : value.toString().trim();
    }

    /**
     * True for Boolean true, a nonzero number, or a text T, Y, 1 or true.
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String text = value == null ? "" : value.toString().trim();
        return text.equalsIgnoreCase("T") || text.equalsIgnoreCase("Y") || text.equals("1")
                || text.equalsIgnoreCase("true");
    }

    public static int toInt(Object value, String encoding) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        try {
            return new BigDecimal(text(value, encoding)).intValue();
        } catch (NumberFormatException e) {
            throw failure(value, "INTEGER");
        }
    }

    public static double toDouble(Object value, String encoding) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        try {
            return Double.parseDouble(text(value, encoding));
        } catch (NumberFormatException e) {
            throw failure(value, "DOUBLE");
        }
    }

    /**
     * The value rounded half up to scale decimals.
     */
    public static BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
        BigDecimal decimal;
        try {
            decimal = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(text(value, encoding));
        } catch (NumberFormatException e) {
            throw failure(value, "NUMERIC");
        }
        return decimal.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * The bytes of the value's text; byte arrays are returned as they are and null gives null.
     */
    public static byte[] toBytes(Object value, String encoding) {
        if (value == null || value instanceof byte[])
            return (byte[]) value;
        return TextCodec.encode(value.toString(), encoding);
    }

    /**
     * A date, or a text in one of the forms yyyy-MM-dd HH:mm:ss, yyyy-MM-dd or yyyyMMdd.
     */
    public static Date toDate(Object value, String encoding) throws SQLException {
        if (value instanceof Date)
            return (Date) value;
        if (value instanceof Number)
            return new Date(((Number) value).longValue());
        String text = text(value, encoding);
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i]);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw failure(value, "DATE");
    }
}
