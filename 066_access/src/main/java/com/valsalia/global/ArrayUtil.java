package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array copies, searches and resizes.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /**
     * Copies all of src into dst at dstPos.
     */
    public static void copyBytes(byte[] src, byte[] dst, int dstPos) {
        System.arraycopy(src, 0, dst, dstPos, src.length);
    }

    /**
     * The length bytes of src from offset, as a new array.
     */
    public static byte[] copyRange(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }

    /**
     * Compares the bytes of a from offset with all of b: 0 when equal, else the difference of the
     * first unequal pair (unsigned), or of the lengths when a ends first.
     */
    public static int compare(byte[] a, int offset, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (offset + i >= a.length) {
                return -1;
            }
            int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    public static Object[] duplicate(Object[] values) {
        return values.clone();
    }

    public static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new array of newLength holding count elements of values from offset, of the same
     * component type as values.
     */
    public static Object[] resize(Object[] values, int offset, int count, int newLength) {
        Object[] result = (Object[]) Array.newInstance(values.getClass().getComponentType(), newLength);
        System.arraycopy(values, offset, result, 0, Math.min(count, newLength));
        return result;
    }

    public static int[] resizeInts(int[] values, int offset, int count, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(values, offset, result, 0, Math.min(count, newLength));
        return result;
    }

    public static byte[] resizeBytes(byte[] values, int offset, int count, int newLength) {
        byte[] result = new byte[newLength];
        System.arraycopy(values, offset, result, 0, Math.min(count, newLength));
        return result;
    }

    /**
     * Sorts keys[from..to) ascending and moves items along with their keys.
     */
    public static void sortParallel(int[] keys, Object[] items, int from, int to) {
        for (int i = from + 1; i < to; i++) {
            int key = keys[i];
            Object item = items[i];
            int j = i - 1;
            while (j >= from && keys[j] > key) {
                keys[j + 1] = keys[j];
                items[j + 1] = items[j];
                j--;
            }
            keys[j + 1] = key;
            items[j + 1] = item;
        }
    }
}
