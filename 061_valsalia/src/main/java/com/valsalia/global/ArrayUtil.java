package com.valsalia.global;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Copies, searches and sorts of arrays and array ranges. A range is given as its start and its
 * length.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static int[] copyRange(int[] array, int from, int length) {
        int[] result = new int[length];
        System.arraycopy(array, from, result, 0, length);
        return result;
    }

    /** The same for bytes (an index key's bound cut to a prefix's length). */
    public static byte[] copyRange(byte[] array, int from, int length) {
        return subArray(array, from, length);
    }

    /**
     * A new array of newCapacity elements holding the range at its start.
     */
    public static int[] resize(int[] array, int from, int length, int newCapacity) {
        int[] result = new int[newCapacity];
        System.arraycopy(array, from, result, 0, Math.min(length, newCapacity));
        return result;
    }

    /** The same for an array of any type; the new array has the old one's element type. */
    public static Object[] resize(Object[] array, int from, int length, int newCapacity) {
        return (Object[]) resize((Object) array, from, length, newCapacity);
    }

    public static Object resize(Object array, int from, int length, int newCapacity) {
        Object result = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newCapacity);
        System.arraycopy(array, from, result, 0, Math.min(length, newCapacity));
        return result;
    }

    public static boolean containsValue(int[] array, int from, int length, int value) {
        return indexOfValue(array, from, length, value) >= 0;
    }

    /**
     * The index of the first element equal to the value, or -1.
     */
    public static int indexOfValue(int[] array, int from, int length, int value) {
        for (int i = from; i < from + length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the range ascending.
     */
    public static void sort(int[] array, int from, int length) {
        Arrays.sort(array, from, from + length);
    }

    /**
     * The index of the key in the ascending range, or -(insertion point)-1.
     */
    public static int binarySearch(int[] array, int from, int length, int key) {
        return Arrays.binarySearch(array, from, from + length, key);
    }

    /**
     * The index of the key in the range sorted under the collation, or -(insertion point)-1.
     */
    public static int binarySearch(Object[] array, int from, int length, Object key, String collation)
            throws SQLException {
        int low = from;
        int high = from + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(array[mid], key, collation);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return -(low + 1);
    }

    /**
     * Orders two values: null first, texts under the collation (case-insensitive when it names
     * "nocase" or "ignorecase"), byte arrays by unsigned bytes, numbers by value, others by their
     * natural order.
     */
    public static int compare(Object a, Object b, String collation) throws SQLException {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof String && b instanceof String) {
            if (collation != null && (collation.equalsIgnoreCase("nocase")
                    || collation.equalsIgnoreCase("ignorecase"))) {
                return ((String) a).compareToIgnoreCase((String) b);
            }
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.compareUnsigned((byte[]) a, (byte[]) b);
        }
        if (a instanceof Number && b instanceof Number) {
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        throw SQLState.SQLException("Can't compare " + a + " with " + b, 270336);
    }

    /**
     * Sorts keys[from, from + length) ascending, as compare orders them, and moves each element of
     * values with its key (an index's bound pairs sorted by their upper bounds).
     */
    public static void sortTogether(Object[] keys, Object[] values, int from, int length, String collation)
            throws SQLException {
        Object[][] pairs = new Object[length][];
        for (int i = 0; i < length; i++)
            pairs[i] = new Object[] { keys[from + i], values[from + i] };
        sort(pairs, 0, length, new int[] { 0 }, new boolean[1], collation);
        for (int i = 0; i < length; i++) {
            keys[from + i] = pairs[i][0];
            values[from + i] = pairs[i][1];
        }
    }

    /**
     * Sorts rows (Object[] each) by the columns at the indexes, a column descending where its flag
     * is set.
     */
    public static void sort(Object[] rows, int from, int length, final int[] indexes,
                            final boolean[] descending, final String collation) throws SQLException {
        final SQLException[] error = new SQLException[1];
        Arrays.sort(rows, from, from + length, (x, y) -> {
            Object[] r1 = (Object[]) x;
            Object[] r2 = (Object[]) y;
            for (int i = 0; i < indexes.length; i++) {
                int c;
                try {
                    c = compare(r1[indexes[i]], r2[indexes[i]], collation);
                } catch (SQLException e) {
                    error[0] = e;
                    return 0;
                }
                if (c != 0) {
                    return descending[i] ? -c : c;
                }
            }
            return 0;
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    /**
     * A copy of the whole array; null stays null.
     */
    public static Object[] copyOf(Object[] array) {
        return array == null ? null : array.clone();
    }

    /** The same for bytes (a row's image handed to a table's listeners). */
    public static byte[] copyOf(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }

    /**
     * The bytes without the pad bytes that end them.
     */
    public static byte[] trimTrailing(byte[] array, byte pad) {
        return copyPadded(array, 0, array.length, pad);
    }

    /**
     * The length bytes from from, without the pad bytes that end them.
     */
    public static byte[] copyPadded(byte[] array, int from, int length, byte pad) {
        while (length > 0 && array[from + length - 1] == pad) {
            length--;
        }
        return subArray(array, from, length);
    }

    /**
     * A copy of the range.
     */
    public static byte[] subArray(byte[] array, int from, int length) {
        byte[] result = new byte[length];
        System.arraycopy(array, from, result, 0, Math.min(length, array.length - from));
        return result;
    }

    /** Where the pattern first begins among the length bytes at offset, or -1. */
    public static int indexOf(byte[] data, int offset, int length, byte[] pattern) {
        for (int i = offset; i <= offset + length - pattern.length; i++) {
            int k = 0;
            while (k < pattern.length && data[i + k] == pattern[k]) {
                k++;
            }
            if (k == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    /** Where the value first stands in the array (by equals), or -1. */
    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (value == null ? array[i] == null : value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Where a value equal to this one under the collation first stands in the array, or -1; a row
     * (Object[]) equals another of the same length whose values are equal in turn.
     */
    public static int indexOf(Object[] array, Object value, String collation) throws SQLException {
        for (int i = 0; i < array.length; i++) {
            if (equalUnder(array[i], value, collation)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean equalUnder(Object a, Object b, String collation) throws SQLException {
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            if (x.length != y.length) {
                return false;
            }
            for (int i = 0; i < x.length; i++) {
                if (!equalUnder(x[i], y[i], collation)) {
                    return false;
                }
            }
            return true;
        }
        return compare(a, b, collation) == 0;
    }
}
