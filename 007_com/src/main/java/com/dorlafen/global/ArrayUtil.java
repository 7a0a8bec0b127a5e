package com.dorlafen.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/** Array helpers. */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    /** A copy of array with value added at the end (same element type). */
    public static Object[] append(Object[] array, Object value) {
        Object[] b = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, b, 0, array.length);
        b[array.length] = value;
        return b;
    }

    /** A copy of array with value inserted at index. */
    public static Object[] insert(Object[] array, int index, Object value) {
        Object[] b = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, b, 0, index);
        b[index] = value;
        System.arraycopy(array, index, b, index + 1, array.length - index);
        return b;
    }

    /** The position of value in array (strings compared ignoring case when asked), or -1. */
    public static int indexOf(Object[] array, Object value, boolean ignoreCase) {
        if (array == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            Object a = array[i];
            if (a == null ? value == null
                    : ignoreCase && a instanceof String && value instanceof String ? ((String) a).equalsIgnoreCase((String) value)
                    : a.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The position of name in names ignoring case (a null name matches a null entry), or -1. */
    public static int indexOfName(String[] names, String name) {
        return indexOf(names, name, true);
    }

    /** A copy of count ints of array from from, placed at to in an array of to + count. */
    public static int[] copyRange(int[] array, int from, int count, int to) {
        int[] b = new int[to + count];
        System.arraycopy(array, from, b, to, Math.min(count, array.length - from));
        return b;
    }

    public static void sort(int[] array) {
        Arrays.sort(array);
    }

    public static byte[] subArray(byte[] b, int from, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, from, r, 0, len);
        return r;
    }

    public static void copy(byte[] from, int fromOffset, byte[] to, int toOffset, int len) {
        System.arraycopy(from, fromOffset, to, toOffset, len);
    }

    /** Zeroes len bytes from offset. */
    public static void clear(byte[] b, int offset, int len) {
        Arrays.fill(b, offset, offset + len, (byte) 0);
    }
}
