package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array helpers of the row sets.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /**
     * A new array of the same component type and of newLength elements, holding the count
     * elements of array that start at from.
     */
    public static Object resize(Object array, int from, int count, int newLength) {
        Object copy = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, copy, 0, Math.min(count, newLength));
        return copy;
    }

    /**
     * Sorts rows[from..to) by the given columns in turn, each one descending where its flag says
     * so (ascending when descending is null or shorter).
     */
    public static void sort(int[][] rows, int from, int to, int[] columnIndexes, boolean[] descending) {
        Arrays.sort(rows, from, to, (a, b) -> {
            for (int i = 0; i < columnIndexes.length; i++) {
                int c = Integer.compare(a[columnIndexes[i]], b[columnIndexes[i]]);
                if (c != 0)
                    return descending != null && i < descending.length && descending[i] ? -c : c;
            }
            return 0;
        });
    }

    /** The len bytes of b that start at off, in a new array. */
    public static byte[] subarray(byte[] b, int off, int len) {
        return Arrays.copyOfRange(b, off, off + len);
    }

    /** The first position of value in a, or -1. */
    public static int indexOf(int[] a, int value) {
        for (int i = 0; i < a.length; i++)
            if (a[i] == value)
                return i;
        return -1;
    }

    /** The first position of an element equal to value, or -1. */
    public static int indexOf(Object[] a, Object value) {
        for (int i = 0; i < a.length; i++)
            if (value == null ? a[i] == null : value.equals(a[i]))
                return i;
        return -1;
    }

    /** The first position of value among the len bytes of b from off, or -1. */
    public static int indexOfByte(byte[] b, int off, int len, byte value) {
        for (int i = off; i < off + len && i < b.length; i++)
            if (b[i] == value)
                return i;
        return -1;
    }

    /** Compares the bytes as unsigned values, then the lengths; 0 when both hold the same. */
    public static int compare(byte[] a, byte[] b) {
        int c = Arrays.compareUnsigned(a, b);
        return c < 0 ? -1 : c > 0 ? 1 : 0;
    }

    public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** compare of the aLen bytes of a from aOff with the bLen bytes of b from bOff. */
    public static int compareRange(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int c = Arrays.compareUnsigned(a, aOff, aOff + aLen, b, bOff, bOff + bLen);
        return c < 0 ? -1 : c > 0 ? 1 : 0;
    }

    /** The number of elements of all the arrays together; a null array counts none. */
    public static int countElements(Object[][] arrays) {
        int n = 0;
        for (Object[] a : arrays)
            if (a != null)
                n += a.length;
        return n;
    }
}
