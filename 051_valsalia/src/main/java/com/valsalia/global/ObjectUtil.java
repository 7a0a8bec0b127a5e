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
}
