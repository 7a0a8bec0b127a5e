package com.dorlafen.global;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Copies, comparisons and conversions of the values the driver stores.
 */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    /** A copy for a shallow clone: arrays and cloneable lists get a copy of their own, other values are shared. */
    public static Object copyValue(Object value) {
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (value instanceof ObjectArrayList) {
            return ((ObjectArrayList) value).clone();
        }
        return value;
    }

    /** A copy that shares nothing mutable: DeepCloneable values and arrays are copied all the way down. */
    public static Object deepCopy(Object value) {
        if (value instanceof DeepCloneable) {
            return ((DeepCloneable) value).deepClone();
        }
        if (value instanceof Object[]) {
            Object[] a = ((Object[]) value).clone();
            for (int i = 0; i < a.length; i++) {
                a[i] = deepCopy(a[i]);
            }
            return a;
        }
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        return value;
    }

    /** Equal values: both null, equal text (ignoring case when asked), equal arrays, or equal objects. */
    public static boolean equalValues(Object a, Object b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (ignoreCase && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            if (x.length != y.length) {
                return false;
            }
            for (int i = 0; i < x.length; i++) {
                if (!equalValues(x[i], y[i], ignoreCase)) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Number && b instanceof Number) {
            try {
                return ArraySearch.compare(a, b, null) == 0;
            } catch (SQLException e) {
                return false;
            }
        }
        return a.equals(b);
    }

    /** As equalValues, with text and bytes compared after encoding the text in the charset. */
    public static boolean equalValues(Object a, Object b, boolean ignoreCase, String encoding) {
        if (a instanceof byte[] && b instanceof String || a instanceof String && b instanceof byte[]) {
            try {
                return Arrays.equals(toBytes(a, encoding), toBytes(b, encoding));
            } catch (SQLException e) {
                return false;
            }
        }
        return equalValues(a, b, ignoreCase);
    }

    public static Integer toInteger(int value) {
        return Integer.valueOf(value);
    }

    public static String toText(char[] chars) {
        return chars == null ? null : new String(chars);
    }

    /** Text of a value: bytes are decoded in the charset (the platform's when null). */
    public static String asString(Object value, String encoding) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (encoding == null) {
                return new String(bytes);
            }
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                return new String(bytes);
            }
        }
        if (value instanceof char[]) {
            return new String((char[]) value);
        }
        return value.toString();
    }

    /** Bytes of a value: text is encoded in the charset (the platform's when null). */
    public static byte[] toBytes(Object value, String encoding) throws SQLException {
        if (value == null || value instanceof byte[]) {
            return (byte[]) value;
        }
        String text = asString(value, encoding);
        if (encoding == null) {
            return text.getBytes();
        }
        try {
            return text.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw SqlErrors.create("Unsupported charset: " + encoding, 139264);
        }
    }

    /** The text with its backslash escapes (\r, \n, \t, \\, \xHH) turned into the characters. */
    public static String unescape(String text, String encoding) {
        return text == null ? null : toText(EscapeUtil.unescape(text.toCharArray()));
    }

    public static byte[] serialize(Serializable value, int bufferSize) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /** The object a serialized value holds, or the bytes themselves when they are no serialized object. */
    public static Object asBytesValue(byte[] bytes) {
        if (bytes != null && bytes.length > 4 && (bytes[0] & 0xFF) == 0xAC && (bytes[1] & 0xFF) == 0xED) {
            try {
                return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
            } catch (IOException | ClassNotFoundException e) {
                return bytes;
            }
        }
        return bytes;
    }
}
