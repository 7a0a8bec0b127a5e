package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormatSymbols;

/** Text values read from file bytes and written back: numbers parsed from their bytes. */
public final class ByteConverter {
    private ByteConverter() {
    }

    public static String decode(byte[] b, String charset) throws SQLException {
        return StringUtil.decode(b, charset);
    }

    public static byte[] encode(String text, String charset) throws SQLException {
        return text == null ? null : StringUtil.getBytes(text, charset);
    }

    /** The bytes a value is written as: its text. */
    public static byte[] encodeValue(Object value, String charset) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof byte[]) {
            return (byte[]) value;
        }
        return StringUtil.getBytes(ValueUtil.toText(value, charset), charset);
    }

    private static String text(byte[] b, String charset) throws SQLException {
        return StringUtil.decode(b, charset).trim();
    }

    private static SQLException notNumber(String s) {
        return ExceptionFactory.create(s + " isn't a number.", 139264);
    }

    public static Object toObject(byte[] b) {
        return b;
    }

    public static Long toLong(byte[] b, String charset) throws SQLException {
        String s = text(b, charset);
        try {
            return Long.valueOf(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw notNumber(s);
        }
    }

    public static Integer toInteger(byte[] b, String charset) throws SQLException {
        String s = text(b, charset);
        try {
            return Integer.valueOf(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw notNumber(s);
        }
    }

    public static Float toFloat(byte[] b, String charset) throws SQLException {
        String s = text(b, charset);
        try {
            return Float.valueOf(s);
        } catch (NumberFormatException e) {
            throw notNumber(s);
        }
    }

    private static String normalize(String s, DecimalFormatSymbols[] styles) {
        if (styles != null && styles.length > 0 && styles[0] != null) {
            char decimal = styles[0].getDecimalSeparator();
            char grouping = styles[0].getGroupingSeparator();
            StringBuffer b = new StringBuffer(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == grouping && grouping != decimal) {
                    continue;
                }
                b.append(c == decimal ? '.' : c);
            }
            return b.toString();
        }
        return s;
    }

    public static Double toDouble(byte[] b, String charset, DecimalFormatSymbols[] styles) throws SQLException {
        String s = normalize(text(b, charset), styles);
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            throw notNumber(s);
        }
    }

    public static BigDecimal toDecimal(byte[] b, String charset, DecimalFormatSymbols[] styles) throws SQLException {
        String s = normalize(text(b, charset), styles);
        try {
            return new BigDecimal(s.startsWith("+") ? s.substring(1) : s);
        } catch (NumberFormatException e) {
            throw notNumber(s);
        }
    }
}
