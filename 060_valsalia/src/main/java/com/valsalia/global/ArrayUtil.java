package com.valsalia.global;

import java.util.Arrays;

/**
 * Array helpers: copies, comparisons (bytes unsigned), searches.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    // ---- copies

    public static byte[] copy(byte[] src) {
        return src == null ? null : src.clone();
    }

    public static byte[] copyOf(byte[] src) {
        return copy(src);
    }

    public static byte[] copyBytes(byte[] src) {
        return copy(src);
    }

    public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static void copyBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** Copies all of src into dst from dstOff. */
    public static void copyInto(byte[] src, byte[] dst, int dstOff) {
        System.arraycopy(src, 0, dst, dstOff, src.length);
    }

    public static void copyBytes(byte[] src, byte[] dst, int dstOff) {
        copyInto(src, dst, dstOff);
    }

    public static void copyTo(byte[] src, byte[] dst, int dstOff) {
        copyInto(src, dst, dstOff);
    }

    /** len bytes of src from off, as a new array. */
    public static byte[] copyRange(byte[] src, int off, int len) {
        return Arrays.copyOfRange(src, off, off + len);
    }

    public static char[] copyRange(char[] src, int off, int len) {
        return Arrays.copyOfRange(src, off, off + len);
    }

    public static byte[] subArray(byte[] src, int off, int len) {
        return Arrays.copyOfRange(src, off, off + len);
    }

    public static char[] subArray(char[] src, int off, int len) {
        return Arrays.copyOfRange(src, off, off + len);
    }

    /** The bytes of src from index from up to (not including) to. */
    public static byte[] copyOfRange(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to);
    }

    public static Object[] copyRow(Object[] row) {
        return row == null ? null : row.clone();
    }

    /** Zeroes len bytes from off. */
    public static void clear(byte[] data, int off, int len) {
        Arrays.fill(data, off, off + len, (byte) 0);
    }

    // ---- comparisons

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Compares the len bytes of data from off with key (unsigned, then by length). */
    public static int compare(byte[] data, int off, int len, byte[] key) {
        int n = Math.min(len, key.length);
        for (int i = 0; i < n; i++) {
            int c = (data[off + i] & 0xff) - (key[i] & 0xff);
            if (c != 0) {
                return c;
            }
        }
        return len - key.length;
    }

    /** Compares all of a with the a.length bytes of b from off. */
    public static int compare(byte[] a, byte[] b, int off, int len) {
        return -compare(b, off, len, a);
    }

    /** Compares the key.length bytes of data from off with key. */
    public static int compare(byte[] data, int off, byte[] key) {
        if (data.length - off < key.length) {
            return -1;
        }
        return compare(data, off, key.length, key);
    }

    public static int compareAt(byte[] data, int off, byte[] key) {
        return compare(data, off, key);
    }

    public static int compareBytes(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b);
    }

    public static int compareKeys(byte[] a, byte[] b) {
        return compareBytes(a, b);
    }

    public static int compareChars(char[] a, char[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            if (a[i] != b[i]) {
                return a[i] - b[i];
            }
        }
        return a.length - b.length;
    }

    // ---- searches

    public static int indexOf(Object[] array, Object value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == value || (array[i] != null && array[i].equals(value))) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(String[] array, String value) {
        return indexOf((Object[]) array, value);
    }

    /** The bytes as two hex digits each. */
    public static String toDisplayString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 15, 16)).append(Character.forDigit(data[i] & 15, 16));
        }
        return sb.toString();
    }

    // ---- padding, sub-arrays, searches used by the evaluator

    /** The value without the pad bytes at its right end. */
    public static byte[] padRight(byte[] value, byte pad) {
        int end = value.length;
        while (end > 0 && value[end - 1] == pad) {
            end--;
        }
        return end == value.length ? value : Arrays.copyOf(value, end);
    }

    /** The value without the pad characters at its right end. */
    public static char[] padRight(char[] value, char pad) {
        int end = value.length;
        while (end > 0 && value[end - 1] == pad) {
            end--;
        }
        return end == value.length ? value : Arrays.copyOf(value, end);
    }

    /** The first length elements, in a new array of the same component type. */
    public static Object[] truncateArray(Object[] array, int length) {
        return Arrays.copyOf(array, length);
    }

    public static int[] subIntArray(int[] array, int off, int len) {
        return Arrays.copyOfRange(array, off, off + len);
    }

    public static boolean[] subBooleanArray(boolean[] array, int off, int len) {
        return Arrays.copyOfRange(array, off, off + len);
    }

    /**
     * A copy of count elements from off, in a new array of newLength elements of the same
     * component type.
     */
    public static Object[] copyArray(Object[] array, int off, int count, int newLength) {
        Object[] result = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, off, result, 0, Math.min(count, newLength));
        return result;
    }

    /** The first index in from..to - needle.length where needle occurs in data; -1 if none. */
    public static int indexOfBytes(byte[] data, int from, int to, byte[] needle) {
        for (int i = from; i + needle.length <= to; i++) {
            int j = 0;
            while (j < needle.length && data[i + j] == needle[j]) {
                j++;
            }
            if (j == needle.length) {
                return i;
            }
        }
        return -1;
    }
}
