package com.dorlafen.global;

import java.util.Arrays;
import java.util.Objects;

/**
 * Array copies, searches and resizes of the file formats' pages and rows. Copies of object arrays
 * keep the runtime component type, so callers may cast them back (to ColumnRef[] for example).
 */
public final class PrimitiveArrays {

    private PrimitiveArrays() {
    }

    public static void copy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    public static void copyBytes(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, sourceOffset, target, targetOffset, length);
    }

    /** Copies all of source into target at offset. */
    public static void copyInto(byte[] source, byte[] target, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
    }

    /** The length bytes at offset, as a new array. */
    public static byte[] copyRange(byte[] source, int offset, int length) {
        return Arrays.copyOfRange(source, offset, offset + length);
    }

    /** A new array of newLength holding the length ints at offset (cut or padded with zeros). */
    public static int[] copyRange(int[] source, int offset, int length, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(source, offset, result, 0, Math.min(length, newLength));
        return result;
    }

    public static byte[] subArray(byte[] source, int offset, int length) {
        return copyRange(source, offset, length);
    }

    /** A new array of newLength holding the length bytes at offset (cut or padded with zeros). */
    public static byte[] resize(byte[] source, int offset, int length, int newLength) {
        byte[] result = new byte[newLength];
        System.arraycopy(source, offset, result, 0, Math.min(length, newLength));
        return result;
    }

    public static byte[] copyOf(byte[] source, int offset, int length, int newLength) {
        return resize(source, offset, length, newLength);
    }

    public static byte[] copyToLength(byte[] source, int offset, int length, int newLength) {
        return resize(source, offset, length, newLength);
    }

    public static byte[] writableCopy(byte[] source) {
        return source.clone();
    }

    /** The bytes without the trailing run of pad. */
    public static byte[] trimTrailingBytes(byte[] bytes, byte pad) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == pad) {
            end--;
        }
        return end == bytes.length ? bytes : Arrays.copyOf(bytes, end);
    }

    /** The chars without the trailing run of pad. */
    public static char[] trimTrailingChars(char[] chars, char pad) {
        int end = chars.length;
        while (end > 0 && chars[end - 1] == pad) {
            end--;
        }
        return end == chars.length ? chars : Arrays.copyOf(chars, end);
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Compares two byte ranges as unsigned bytes; shorter is less when one is a prefix. */
    public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
        return Arrays.compareUnsigned(a, aOffset, aOffset + aLength, b, bOffset, bOffset + bLength);
    }

    /** Equality of two values, arrays compared by content. */
    public static boolean elementEquals(Object a, Object b) {
        return Objects.deepEquals(a, b);
    }

    /** Position of value in array (by equals), or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (Objects.equals(array[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /** The first element equal to value when case is ignored, or -1. */
    public static int indexOfIgnoreCase(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && array[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** A copy of array with element added at the end. */
    public static Object[] append(Object[] array, Object element) {
        Object[] result = Arrays.copyOf(array, array.length + 1);
        result[array.length] = element;
        return result;
    }

    public static Object[] appendElement(Object[] array, Object element) {
        return append(array, element);
    }

    /** A copy of array without the element at index. */
    public static Object[] remove(Object[] array, int index) {
        Object[] result = Arrays.copyOf(array, array.length - 1);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    public static Object[] copyArray(Object[] array) {
        return array.clone();
    }

    /** A copy of array one element longer; the new last element is null. */
    public static Object[] growArray(Object[] array) {
        return Arrays.copyOf(array, array.length + 1);
    }

    /** A new array of newLength holding the length elements at offset (cut or padded with nulls). */
    public static Object[] resize(Object[] array, int offset, int length, int newLength) {
        Object[] result = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, offset, result, 0, Math.min(length, newLength));
        return result;
    }

    public static Object[] resizeArray(Object[] array, int offset, int length, int newLength) {
        return resize(array, offset, length, newLength);
    }

    /**
     * Sorts the elements from..to of values (and of keys with them) by ascending key; equal keys
     * keep their order.
     */
    public static void sortByKeys(int[] keys, Object[] values, int from, int to) {
        for (int i = from + 1; i < to; i++) {
            int key = keys[i];
            Object value = values[i];
            int j = i - 1;
            while (j >= from && keys[j] > key) {
                keys[j + 1] = keys[j];
                values[j + 1] = values[j];
                j--;
            }
            keys[j + 1] = key;
            values[j + 1] = value;
        }
    }

    /**
     * Searches the entries from..to-1 of data for the first whose leading bytes equal key: its
     * number, or -(insertion point) - 1 when none does.
     */
    public static int binarySearch(byte[] data, int from, int to, SortedEntries entries, byte[] key) {
        int low = from;
        int high = to;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (entries.computeChecksum(data, entries.pageOffset(mid), key) < 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (low < to && entries.computeChecksum(data, entries.pageOffset(low), key) == 0) {
            return low;
        }
        return -1 - low;
    }

    /**
     * Where an entry with key goes among the entries from..to-1 of data, after those whose leading
     * bytes are not greater: -(position) - 1.
     */
    public static int findInsertPosition(byte[] data, int from, int to, SortedEntries entries, byte[] key) {
        int low = from;
        int high = to;
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (entries.computeChecksum(data, entries.pageOffset(mid), key) <= 0) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        return -1 - low;
    }
}
