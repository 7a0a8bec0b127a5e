package com.valsalia.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

/**
 * Conversions between the values a statement hands in (numbers, text, dates, booleans, bytes)
 * and the forms the Paradox fields store; text goes through the connection's encoding.
 */
public final class Convert {

    private Convert() {
    }

    public static Integer toInteger(int value) {
        return Integer.valueOf(value);
    }

    /** The double whose bits are given. */
    public static Double toDouble(long bits) {
        return Double.valueOf(Double.longBitsToDouble(bits));
    }

    public static java.sql.Timestamp toTimestamp(java.sql.Timestamp value) {
        return value;
    }

    public static BigDecimal toDecimal(Object value, int scale, String encoding) throws SQLException {
        if (value == null)
            return null;
        BigDecimal result;
        if (value instanceof BigDecimal)
            result = (BigDecimal) value;
        else if (value instanceof Number)
            result = new BigDecimal(value.toString());
        else
            try {
                result = new BigDecimal(text(value, encoding).trim());
            } catch (NumberFormatException e) {
                throw SQLState.SQLException("Failed to convert " + value + " to a number.", 139264);
            }
        return result.setScale(scale, RoundingMode.HALF_UP);
    }

    public static int intValue(Object value, String encoding) throws SQLException {
        return toDecimal(value, 0, encoding).intValue();
    }

    public static short shortValue(Object value, String encoding) throws SQLException {
        return toDecimal(value, 0, encoding).shortValue();
    }

    public static double doubleValue(Object value, String encoding) throws SQLException {
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        return toDecimal(value, 16, encoding).doubleValue();
    }

    public static boolean booleanValue(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        if (value instanceof Number)
            return ((Number) value).intValue() != 0;
        String s = String.valueOf(value).trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("y")
                || s.equalsIgnoreCase("yes") || s.equals("1");
    }

    public static java.util.Date dateValue(Object value, String encoding) throws SQLException {
        if (value instanceof java.util.Date)
            return (java.util.Date) value;
        try {
            return java.sql.Date.valueOf(text(value, encoding).trim());
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Failed to convert " + value + " to a date.", 139264);
        }
    }

    public static java.util.Date timeValue(Object value, String encoding) throws SQLException {
        if (value instanceof java.util.Date)
            return (java.util.Date) value;
        try {
            return java.sql.Time.valueOf(text(value, encoding).trim());
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Failed to convert " + value + " to a time.", 139264);
        }
    }

    public static java.util.Date timestampValue(Object value, String encoding) throws SQLException {
        if (value instanceof java.util.Date)
            return (java.util.Date) value;
        try {
            return java.sql.Timestamp.valueOf(text(value, encoding).trim());
        } catch (IllegalArgumentException e) {
            throw SQLState.SQLException("Failed to convert " + value + " to a timestamp.", 139264);
        }
    }

    /** Bytes as they are, anything else as its text in the encoding. */
    public static byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value instanceof byte[])
            return (byte[]) value;
        return TextCodec.encode(String.valueOf(value), encoding);
    }

    public static String columnName(byte[] name, String encoding) {
        return TextCodec.decode(name, encoding);
    }

    /** The number in text, such as a code page; charset names what it came from. */
    public static int parseInt(String text, String charset) throws SQLException {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw SQLState.SQLException("Unsupported charset " + charset + ".", 139264);
        }
    }

    public static byte[] serialize(Serializable value, int initialSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(initialSize);
        try (ObjectOutputStream objects = new ObjectOutputStream(out)) {
            objects.writeObject(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static boolean isPlainClass(String name) {
        String n = name.replaceFirst("^\\[+", "");
        if (n.length() != name.length()) {
            if (n.length() == 1)
                return true;
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.lang.") || n.startsWith("java.math.") || n.startsWith("java.util.")
                || n.startsWith("java.sql.") || n.startsWith("java.time.");
    }

    /**
     * The object of JDK value classes serialized in data, or data itself when it holds no such
     * object.
     */
    public static Object deserialize(byte[] data) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isPlainClass(desc.getName()))
                    throw new InvalidClassException(desc.getName(), "class not allowed");
                return super.resolveClass(desc);
            }
        }) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return data;
        }
    }

    private static String text(Object value, String encoding) {
        return value instanceof byte[] ? TextCodec.decode((byte[]) value, encoding) : String.valueOf(value);
    }
}
