package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparison of the values that the lists and tree maps sort: null first, numbers by value,
 * strings by the collation named in lc (a language tag; none compares the characters), byte
 * arrays unsigned byte by byte, other comparable values by their own order; values of kinds that
 * have no order between them are an error.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    /** -1 for negative infinity, 1 for positive infinity, 2 for NaN, 0 for any other value. */
    private static int nonFiniteRank(Object v) {
        if (!(v instanceof Double || v instanceof Float))
            return 0;
        double d = ((Number) v).doubleValue();
        return Double.isNaN(d) ? 2 : Double.isInfinite(d) ? (d > 0 ? 1 : -1) : 0;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compare(Object a, Object b, String lc) throws SQLException {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof DelimitedName)
            a = ((DelimitedName) a).getJoined();
        if (b instanceof DelimitedName)
            b = ((DelimitedName) b).getJoined();
        if (a instanceof Number && b instanceof Number) {
            int ra = nonFiniteRank(a), rb = nonFiniteRank(b);
            if (ra != 0 || rb != 0)
                return Integer.compare(ra, rb);
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof String && b instanceof String) {
            if (lc == null)
                return ((String) a).compareTo((String) b);
            return Collator.getInstance(Locale.forLanguageTag(lc)).compare(a, b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            byte[] x = (byte[]) a, y = (byte[]) b;
            for (int i = 0; i < x.length && i < y.length; i++)
                if (x[i] != y[i])
                    return (x[i] & 0xff) - (y[i] & 0xff);
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        throw ErrorFactory.create("Can't compare " + a.getClass().getName() + " with " + b.getClass().getName(), 0x22000);
    }

    /** A collation given as a Collator, a language tag, or null for the characters' order. */
    private interface Order {
        int compare(Object a, Object b) throws SQLException;
    }

    /** Sorts [from, to) by the order; an error comparing two values ends the sort with it. */
    private static void sortBy(Object[] a, int from, int to, Order order) throws SQLException {
        try {
            Arrays.sort(a, from, to, (Comparator<Object>) (x, y) -> {
                try {
                    return order.compare(x, y);
                } catch (SQLException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        } catch (IllegalArgumentException e) {
            if (e.getCause() instanceof SQLException)
                throw (SQLException) e.getCause();
            throw e;
        }
    }

    /** Rows (Object[]) compared column by column over the columns in index, descending where dsc says. */
    public static int compareBy(Object a, Object b, int[] index, boolean[] dsc, String lc) throws SQLException {
        Object[] x = (Object[]) a, y = (Object[]) b;
        for (int k = 0; k < index.length; k++) {
            int c = compare(x[index[k]], y[index[k]], lc);
            if (c != 0)
                return dsc != null && k < dsc.length && dsc[k] ? -c : c;
        }
        return 0;
    }

    /** A new array of the given capacity holding the length items from from. */
    public static Object[] resize(Object[] a, int from, int length, int capacity) {
        Object[] result = new Object[capacity];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    /** A new byte array of the given capacity holding the length bytes from from. */
    public static byte[] resize(byte[] a, int from, int length, int capacity) {
        byte[] result = new byte[capacity];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /** A copy of the array, of its own type, cut or padded to length. */
    public static Object[] resize(Object[] a, int length) {
        return java.util.Arrays.copyOf(a, length);
    }

    /**
     * Searches the sorted items [from, from + length): the index of an equal item, or -(insertion
     * point) - 1.
     */
    public static int binarySearch(Object[] a, int from, int length, Object key, String lc) throws SQLException {
        int low = from, high = from + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(a[mid], key, lc);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    public static int binarySearch(AbstractObjectList list, int from, int length, Object key, String lc) throws SQLException {
        int low = from, high = from + length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(list.get(mid), key, lc);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    /** Sorts [from, to) by the collation. */
    public static void sort(Object[] a, int from, int to, Object collation) throws SQLException {
        if (collation instanceof Collator) {
            Collator collator = (Collator) collation;
            sortBy(a, from, to, (x, y) -> x instanceof String && y instanceof String ? collator.compare(x, y) : compare(x, y, null));
        } else {
            String lc = collation == null ? null : collation.toString();
            sortBy(a, from, to, (x, y) -> compare(x, y, lc));
        }
    }

    /** Sorts [from, to) by the values' own order, strings by the collation. */
    public static void sortNatural(Object[] a, int from, int to, Object collation) throws SQLException {
        sort(a, from, to, collation);
    }

    /** Sorts the rows [from, to) by the columns in index, descending where dsc says. */
    public static void computeIndexes(Object[] a, int from, int to, int[] index, boolean[] dsc, String lc) throws SQLException {
        sortBy(a, from, to, (x, y) -> compareBy(x, y, index, dsc, lc));
    }

    /** The item of the sorted [from, to) equal to key, or null. */
    public static Object search(Object[] a, int from, int to, Object key) throws SQLException {
        int i = binarySearch(a, from, to - from, key, null);
        return i >= 0 ? a[i] : null;
    }

    /** The items [from, to) as a new array. */
    public static byte[] copyRange(byte[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static char[] copyRange(char[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static int[] copyRange(int[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static float[] copyRange(float[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static long[] subArray(long[] a, int from, int to) {
        return Arrays.copyOfRange(a, from, to);
    }

    public static int[] copyOf(int[] a) {
        return a == null ? null : a.clone();
    }

    /** A new array of the given capacity holding the length items from from. */
    public static int[] growArray(int[] a, int from, int length, int capacity) {
        int[] result = new int[capacity];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    public static float[] growArray(float[] a, int from, int length, int capacity) {
        float[] result = new float[capacity];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    public static Object[] growArray(Object[] a, int from, int length, int capacity) {
        return resize(a, from, length, capacity);
    }

    public static int[][] grow(int[][] a, int from, int length, int capacity) {
        int[][] result = new int[capacity][];
        System.arraycopy(a, from, result, 0, length);
        return result;
    }

    /** The items [from, to) boxed. */
    public static Object[] boxRange(int[] a, int from, int to) {
        Object[] result = new Object[to - from];
        for (int i = from; i < to; i++)
            result[i - from] = Integer.valueOf(a[i]);
        return result;
    }

    public static boolean containsRange(int[] a, int from, int to, int v) {
        return indexOfRange(a, from, to, v) >= 0;
    }

    public static boolean containsRange(float[] a, int from, int to, float v) {
        return indexOfRange(a, from, to, v) >= 0;
    }

    public static boolean contains(long[] a, int from, int to, long v) {
        return indexOf(a, from, to, v) >= 0;
    }

    /** The first index in [from, to) holding v, or -1. */
    public static int indexOfRange(int[] a, int from, int to, int v) {
        for (int i = from; i < to; i++)
            if (a[i] == v)
                return i;
        return -1;
    }

    public static int indexOfRange(float[] a, int from, int to, float v) {
        for (int i = from; i < to; i++)
            if (Float.compare(a[i], v) == 0)
                return i;
        return -1;
    }

    public static int indexOf(long[] a, int from, int to, long v) {
        for (int i = from; i < to; i++)
            if (a[i] == v)
                return i;
        return -1;
    }

    /** The last index in [from, to) holding v, or -1. */
    public static int lastIndexOfRange(int[] a, int from, int to, int v) {
        for (int i = to - 1; i >= from; i--)
            if (a[i] == v)
                return i;
        return -1;
    }

    /** The index of v in the sorted items [from, to), or -1. */
    public static int indexOfSorted(int[] a, int from, int to, int v) {
        int i = Arrays.binarySearch(a, from, to, v);
        return i >= 0 ? i : -1;
    }

    /** Searches the sorted items [from, from + length): v's index, or -(insertion point) - 1. */
    public static int binarySearch(int[] a, int from, int length, int v) {
        return Arrays.binarySearch(a, from, from + length, v);
    }

    public static int binarySearch(long[] a, int from, long length, long v) {
        return Arrays.binarySearch(a, from, (int) (from + length), v);
    }

    public static void reverseRange(int[] a, int from, int to) {
        for (int i = from, j = to - 1; i < j; i++, j--) {
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    public static void reverseRange(float[] a, int from, int to) {
        for (int i = from, j = to - 1; i < j; i++, j--) {
            float t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    public static void sortRange(int[] a, int from, int to) {
        Arrays.sort(a, from, to);
    }

    public static void sortRange(float[] a, int from, int to) {
        Arrays.sort(a, from, to);
    }

    public static void sort(long[] a, int from, int to) {
        Arrays.sort(a, from, to);
    }

    /** Sorts [from, to) and moves each value's first copy to the front: gives their count. */
    public static int sortUnique(long[] a, int from, int to) {
        Arrays.sort(a, from, to);
        if (to - from < 2)
            return to - from;
        int j = from + 1;
        for (int i = from + 1; i < to; i++)
            if (a[i] != a[j - 1])
                a[j++] = a[i];
        return j - from;
    }

    /** Orders [aFrom, aTo) and [bFrom, bTo) item by item, the shorter first where one starts the other. */
    public static int compareRanges(int[] a, int aFrom, int aTo, int[] b, int bFrom, int bTo) {
        for (int i = aFrom, j = bFrom; i < aTo && j < bTo; i++, j++)
            if (a[i] != b[j])
                return a[i] < b[j] ? -1 : 1;
        return (aTo - aFrom) - (bTo - bFrom);
    }

    public static int compare(long[] a, int aFrom, int aTo, long[] b, int bFrom, int bTo) {
        for (int i = aFrom, j = bFrom; i < aTo && j < bTo; i++, j++)
            if (a[i] != b[j])
                return a[i] < b[j] ? -1 : 1;
        return (aTo - aFrom) - (bTo - bFrom);
    }

    /** Compares the bytes of data at offset with expected: 0 where they are the same. */
    public static int compare(byte[] data, int offset, byte[] expected) {
        for (int i = 0; i < expected.length; i++) {
            if (offset + i >= data.length)
                return -1;
            if (data[offset + i] != expected[i])
                return (data[offset + i] & 0xff) - (expected[i] & 0xff);
        }
        return 0;
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Puts value in the n bytes from index. */
    public static void fill(byte[] a, int index, int n, byte value) {
        Arrays.fill(a, index, index + n, value);
    }

    /**
     * Copies row into each of the rows [from, to) that except doesn't mark, as far as both are
     * long.
     */
    public static void copyInto(int[][] rows, int from, int to, int[] row, boolean[] except) {
        for (int i = from; i < to; i++)
            if (rows[i] != null && (except == null || i >= except.length || !except[i]))
                System.arraycopy(row, 0, rows[i], 0, Math.min(row.length, rows[i].length));
    }

    /** The first index of an item equal to v, or -1. */
    public static int indexOf(Object[] a, Object v) {
        for (int i = 0; i < a.length; i++)
            if (v == null ? a[i] == null : v.equals(a[i]))
                return i;
        return -1;
    }

    /** The first index of an item equal to v, texts compared without regard to case where ignoreCase; or -1. */
    public static int indexOf(Object[] a, Object v, boolean ignoreCase) {
        for (int i = 0; i < a.length; i++)
            if (Equality.isEqual(a[i], v, ignoreCase))
                return i;
        return -1;
    }

    /** Copies all of src into dst from offset. */
    public static void copyInto(byte[] src, byte[] dst, int offset) {
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    /** Copies the first length bytes of src into dst from offset. */
    public static void copyRange(byte[] src, byte[] dst, int offset, int length) {
        System.arraycopy(src, 0, dst, offset, length);
    }

    /** Compares the length bytes of data at offset with expected: 0 where they are the same. */
    public static int compare(byte[] data, int offset, int length, byte[] expected) {
        if (length != expected.length)
            return length < expected.length ? -1 : 1;
        return compare(data, offset, expected);
    }

    /** The bytes as hexadecimal digits, two a byte. */
    public static String toHexString(byte[] data, int offset, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; i++)
            sb.append(HEX_DIGITS[(data[i] >>> 4) & 0xf]).append(HEX_DIGITS[data[i] & 0xf]);
        return sb.toString();
    }

    public static byte[] copy(byte[] a) {
        return a == null ? null : a.clone();
    }
}
