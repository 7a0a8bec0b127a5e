package com.valsalia.global;

/**
 * Helpers on plain objects.
 */
public final class ObjectUtil {

    private ObjectUtil() {
    }

    /** True when both are null or a.equals(b). */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static char[] copyOf(char[] a) {
        return a.clone();
    }

    /** The class name of value, or nullName when value is null. */
    public static String typeName(Object value, String nullName) {
        return value == null ? nullName : value.getClass().getName();
    }

    public static long toLongBits(double d) {
        return Double.doubleToLongBits(d);
    }

    public static Integer boxInt(int v) {
        return Integer.valueOf(v);
    }

    /** The object in Java serialization form; initialSize sizes the first buffer. */
    public static byte[] serialize(java.io.Serializable value, int initialSize) throws java.sql.SQLException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream(initialSize);
        try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (java.io.IOException e) {
            throw SQLState.SQLException("Failed to serialize " + typeName(value, "null") + ": " + e, 139264);
        }
        return bytes.toByteArray();
    }

    /** The object that serialize wrote into bytes; null bytes give null. */
    public static Object deserialize(byte[] bytes) throws java.sql.SQLException {
        if (bytes == null)
            return null;
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw SQLState.SQLException("Failed to deserialize a stored object: " + e, 139264);
        }
    }

    /** Text (a String, other character sequence or char array) as bytes in charset; other values are refused. */
    public static byte[] toBytes(Object value, String charset) throws java.sql.SQLException {
        if (value instanceof CharSequence)
            return ByteDecoder.encode(value.toString(), charset);
        if (value instanceof char[])
            return ByteDecoder.encode(new String((char[]) value), charset);
        throw SQLState.SQLException("Can't convert " + typeName(value, "null") + " to bytes.", 139264);
    }
}
