package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/** Searching, comparing and copying arrays. */
public final class BinarySearch {
    private BinarySearch() {
    }

    /**
     * Index of key in the sorted values[from, to), or -(insertion point) - 1 when it isn't
     * there.
     */
    public static int binarySearch(long[] values, int from, int to, long key) {
        return Arrays.binarySearch(values, from, to, key);
    }

    public static int search(long[] values, int from, int to, long key) {
        return binarySearch(values, from, to, key);
    }

    /** Index of name in names, or -1. */
    public static int search(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i] == null ? name == null : names[i].equals(name))
                return i;
        return -1;
    }

    /** Compares bytes[offset, offset + len) with other[0, len), unsigned, as a byte string. */
    public static int compare(byte[] bytes, int offset, int len, byte[] other) {
        for (int i = 0; i < len; i++) {
            int c = (bytes[offset + i] & 0xFF) - (other[i] & 0xFF);
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * A new array of the same element type and of newLength, holding count elements of array
     * from index from on.
     */
    public static Object copyOf(Object array, int from, int count, int newLength) {
        Object result = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, result, 0, Math.min(count, newLength));
        return result;
    }

    public static Object resize(Object array, int from, int count, int newLength) {
        return copyOf(array, from, count, newLength);
    }

    public static Object copyRange(Object array, int from, int count, int newLength) {
        return copyOf(array, from, count, newLength);
    }

    /** length bytes of bytes from offset on, as a new array. */
    public static byte[] copyRange(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public static byte[] subArray(byte[] bytes, int offset, int length) {
        return copyRange(bytes, offset, length);
    }

    public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static void sort(int[] values) {
        Arrays.sort(values);
    }
}
