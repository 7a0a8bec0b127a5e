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

    /**
     * Binary search among count records of rowSize bytes (record from on) for the first whose
     * leading key.length bytes equal key, compared unsigned: its index, or -(insertion point) - 1.
     */
    public static int binarySearch(byte[] data, int from, int count, int rowSize, byte[] key) {
        int lo = lowerBound(data, from, count, rowSize, key);
        if (lo < from + count && ArgumentUtil.compare(data, lo * rowSize, key.length, key) == 0) {
            return lo;
        }
        return -lo - 1;
    }

    /** Where a key of a unique index goes: the index of the equal key, or -(insertion point) - 1. */
    public static int uniqueInsertionPoint(byte[] data, int from, int count, int rowSize, byte[] key) {
        return binarySearch(data, from, count, rowSize, key);
    }

    /** Where a key of a non-unique index goes: after every equal key. */
    public static int insertionPoint(byte[] data, int from, int count, int rowSize, byte[] key) {
        int lo = from;
        int hi = from + count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (ArgumentUtil.compare(data, mid * rowSize, key.length, key) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    private static int lowerBound(byte[] data, int from, int count, int rowSize, byte[] key) {
        int lo = from;
        int hi = from + count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (ArgumentUtil.compare(data, mid * rowSize, key.length, key) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** Copies len bytes of src into dest at offset; a shorter src leaves the rest zero. */
    public static void copyInto(byte[] src, byte[] dest, int offset, int len) {
        int n = Math.min(len, src.length);
        System.arraycopy(src, 0, dest, offset, n);
        java.util.Arrays.fill(dest, offset + n, offset + len, (byte) 0);
    }
}
