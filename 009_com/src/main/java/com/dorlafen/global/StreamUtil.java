package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;

/**
 * Boxing and conversion of the values that the lists and codecs read and write.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    public static Integer box(int value) {
        return Integer.valueOf(value);
    }

    public static Double fromDouble(double value) {
        return Double.valueOf(value);
    }

    public static java.sql.Date toDate(long millis) {
        return new java.sql.Date(millis);
    }

    public static java.sql.Timestamp toTimestamp(long millis) {
        return new java.sql.Timestamp(millis);
    }

    /**
     * A number, a boolean (1 or 0), a character or text holding a whole number, as an int; text
     * in bytes is read in the charset given (UTF-8 where none is).
     */
    public static int toIntValue(Object value, String charset) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        if (value instanceof Character)
            return ((Character) value).charValue();
        String text = value instanceof byte[] ? StringCodec.decode((byte[]) value, 0, ((byte[]) value).length, charset)
                : value == null ? null : value.toString();
        if (text == null)
            throw ErrorFactory.create("Can't convert null to an int", 0x22018);
        try {
            return new BigDecimal(text.trim()).intValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw ErrorFactory.create("Can't convert " + text + " to an int", 0x22018);
        }
    }
}
