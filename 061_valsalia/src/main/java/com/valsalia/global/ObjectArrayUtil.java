package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Conversions of the engine's values.
 */
public final class ObjectArrayUtil {

    private ObjectArrayUtil() {
    }

    public static String fromChars(char[] chars) {
        return new String(chars);
    }

    /**
     * The name of the value's Java type for messages, or "null". Its one caller passes no detail.
     */
    public static String typeName(Object value, Object detail) {
        return value == null ? "null" : value.getClass().getName();
    }

    /**
     * The boxed int, as the engine's callers name it (box, boxInt, valueOf).
     */
    /**
     * Whether two values are equal, null equal to null and arrays by their items.
     */
    public static boolean equal(Object a, Object b) {
        return java.util.Objects.deepEquals(a, b);
    }

    /**
     * Whether the value holds nothing: null, or an empty text or byte array.
     */
    public static boolean isEmpty(Object value) {
        return value == null || value instanceof byte[] && ((byte[]) value).length == 0
                || value instanceof String && ((String) value).length() == 0;
    }

    public static Integer boxInt(int value) {
        return Integer.valueOf(value);
    }

    public static Integer box(int value) {
        return boxInt(value);
    }

    public static Integer valueOf(int value) {
        return boxInt(value);
    }

    public static Long wrap(long value) {
        return Long.valueOf(value);
    }

    /** The text of a value, bytes in the charset (the platform's when null); null stays null. */
    public static String toStringValue(Object value, String charset) {
        if (value instanceof byte[]) {
            return StringUtil.decode((byte[]) value, charset);
        }
        return value == null ? null : value.toString();
    }

    /** A number in its text's bytes; text that is no such number fails. */
    public static Integer parseInteger(byte[] text, String charset) throws SQLException {
        return (Integer) parseNumber(text, charset, Types.INTEGER, null);
    }

    public static Long parseLong(byte[] text, String charset) throws SQLException {
        return (Long) parseNumber(text, charset, Types.BIGINT, null);
    }

    public static Float parseFloat(byte[] text, String charset) throws SQLException {
        return (Float) parseNumber(text, charset, Types.REAL, null);
    }

    /** A DOUBLE read with the number format when one is given. */
    public static Double parseDouble(byte[] text, String charset, NumberFormat format) throws SQLException {
        return (Double) parseNumber(text, charset, Types.DOUBLE, format);
    }

    private static Object parseNumber(byte[] bytes, String charset, int type, NumberFormat format)
            throws SQLException {
        String text = StringUtil.decode(bytes, charset).trim();
        try {
            switch (type) {
                case Types.INTEGER:
                    return Integer.valueOf(text);
                case Types.BIGINT:
                    return Long.valueOf(text);
                case Types.REAL:
                    return Float.valueOf(text);
                default:
                    if (format != null) {
                        ParsePosition position = new ParsePosition(0);
                        Number n = format.parse(text, position);
                        if (n == null || position.getIndex() != text.length()) {
                            throw new NumberFormatException(text);
                        }
                        return n.doubleValue();
                    }
                    return Double.valueOf(text);
            }
        } catch (NumberFormatException e) {
            throw SQLState.SQLException("Invalid number: " + text, 139264);
        }
    }

    /** The bytes of a serialized object, with a buffer of the given size to begin with. */
    public static byte[] serialize(Serializable value, int size) throws SQLException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(size);
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw SQLState.SQLException(e.getMessage(), e, 139264);
        }
        return bytes.toByteArray();
    }

    /** The object that serialize gave the bytes of. */
    public static Object toObject(byte[] bytes) throws SQLException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw SQLState.SQLException(e.getMessage(), e, 139264);
        }
    }

    /**
     * A setting's text with its escapes turned into the characters they stand for: \t, \n, \r,
     * \f, \b, a backslash, u and four hex digits, octal \0 to \377; a backslash before any other
     * character keeps that character.
     */
    public static String unquote(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                out.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 't': out.append('\t'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 'f': out.append('\f'); break;
                case 'b': out.append('\b'); break;
                case 'u':
                    if (i + 4 < text.length()) {
                        try {
                            out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                            i += 4;
                        } catch (NumberFormatException e) {
                            out.append(c);
                        }
                    } else {
                        out.append(c);
                    }
                    break;
                default:
                    if (c >= '0' && c <= '7') {
                        int v = c - '0';
                        for (int k = 0; k < 2 && i + 1 < text.length() && text.charAt(i + 1) >= '0'
                                && text.charAt(i + 1) <= '7'; k++) {
                            v = v * 8 + (text.charAt(++i) - '0');
                        }
                        out.append((char) v);
                    } else {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }

    /**
     * Whether a value counts as true: TRUE, a number other than 0, or the text true, t, yes, y or
     * 1.
     */
    public static boolean isTrue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("t") || text.equalsIgnoreCase("yes")
                || text.equalsIgnoreCase("y") || text.equals("1");
    }

    /** A value as an int: a number's, TRUE as 1, or its text (bytes in the charset) read as one. */
    public static int toInt(Object value, String charset) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return parseInteger(ValueUtils.toBytes(value, charset), charset).intValue();
    }

    /** A value as a double, its text read with the number format when one is given. */
    public static double toNumber(Object value, String charset, NumberFormat format) throws SQLException {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return parseDouble(ValueUtils.toBytes(value, charset), charset, format).doubleValue();
    }

    /**
     * A value's bytes: bytes as they are, anything else as its text in the charset; null stays
     * null.
     */
    public static byte[] toBinary(Object value, String charset) throws SQLException {
        return value == null ? null : ValueUtils.toBytes(value, charset);
    }

    /**
     * A value as a date: a date as it is, a number as milliseconds, text as a timestamp
     * (yyyy-mm-dd hh:mm:ss) or a date (yyyy-mm-dd).
     */
    public static java.util.Date toDate(Object value, String charset) throws SQLException {
        if (value instanceof java.util.Date) {
            return (java.util.Date) value;
        }
        if (value instanceof Number) {
            return new java.sql.Timestamp(((Number) value).longValue());
        }
        String text = toStringValue(value, charset);
        try {
            text = text.trim();
            return text.indexOf(' ') > 0 ? java.sql.Timestamp.valueOf(text) : java.sql.Date.valueOf(text);
        } catch (RuntimeException e) {
            throw SQLState.SQLException("Invalid date: " + text, 139264);
        }
    }

    /**
     * A column name with the qualifier stripped where it starts with it ("a.x" under a gives x),
     * as a table row looks a column up under its alias; a name without it, or no qualifier, gives
     * the name.
     */
    public static String qualifyName(String name, String qualifier) {
        if (qualifier != null && name.length() > qualifier.length() + 1
                && name.charAt(qualifier.length()) == '.'
                && name.regionMatches(true, 0, qualifier, 0, qualifier.length()))
            return name.substring(qualifier.length() + 1);
        return name;
    }

    /** A column name qualified by its table's name, as the table knows its columns: table.name. */
    public static String concatName(String name, String table) {
        return table == null ? name : table + '.' + name;
    }
}
