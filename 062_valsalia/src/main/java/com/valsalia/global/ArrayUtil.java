package com.valsalia.global;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Array helpers: search, copy, grow, sort and compare. A range is given as start and length, so
 * (a, 0, size) covers the used part of a list's array. Searches return the absolute index, or
 * -(insertion point) - 1 when the key is absent.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    public static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++)
            if (a[i] == null ? s == null : a[i].equals(s))
                return i;
        return -1;
    }

    public static int indexOf(Object[] a, Object o) {
        for (int i = 0; i < a.length; i++)
            if (a[i] == null ? o == null : a[i].equals(o))
                return i;
        return -1;
    }

    public static int indexOf(int[] a, int x) {
        return indexOf(a, 0, a.length, x);
    }

    public static int indexOf(int[] a, int from, int len, int x) {
        for (int i = from; i < from + len; i++)
            if (a[i] == x)
                return i;
        return -1;
    }

    public static int indexOf(byte[][] a, int from, int len, Object o) {
        for (int i = from; i < from + len; i++)
            if (o instanceof byte[] ? Arrays.equals(a[i], (byte[]) o) : (a[i] == null && o == null))
                return i;
        return -1;
    }

    /**
     * Ignores case, as names of table types and the like do.
     */
    public static int indexOfString(String[] a, String s) {
        for (int i = 0; i < a.length; i++)
            if (a[i] == null ? s == null : a[i].equalsIgnoreCase(s))
                return i;
        return -1;
    }

    /**
     * Ignores case, as style names written in a document do.
     */
    public static int indexOfName(String[] names, String name) {
        return indexOfString(names, name);
    }

    public static boolean contains(int[] a, int from, int len, int x) {
        return indexOf(a, from, len, x) >= 0;
    }

    public static boolean contains(long[] a, int from, int len, long x) {
        for (int i = from; i < from + len; i++)
            if (a[i] == x)
                return true;
        return false;
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] copy(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static Object[] copy(Object[] a) {
        return a == null ? null : a.clone();
    }

    public static int[][] copy(int[][] a) {
        if (a == null)
            return null;
        int[][] c = new int[a.length][];
        for (int i = 0; i < a.length; i++)
            c[i] = a[i] == null ? null : a[i].clone();
        return c;
    }

    /**
     * Puts the whole of src into dest from position at.
     */
    public static void copy(byte[] src, byte[] dest, int at) {
        System.arraycopy(src, 0, dest, at, src.length);
    }

    public static byte[] copyBytes(byte[] a) {
        return copy(a);
    }

    public static Object[] copyArray(Object[] a) {
        return copy(a);
    }

    public static Object[] copyOf(Object[] a) {
        return copy(a);
    }

    public static byte[] copyRange(byte[] a, int from, int len) {
        byte[] c = new byte[len];
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    public static char[] copyRange(char[] a, int from, int len) {
        char[] c = new char[len];
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    public static long[] copyRange(long[] a, int from, int len) {
        long[] c = new long[len];
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    public static void copyRange(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
        System.arraycopy(src, srcPos, dest, destPos, len);
    }

    public static byte[] copyOfRange(byte[] a, int from, int len) {
        return copyRange(a, from, len);
    }

    public static int[] copyOfRange(int[] a, int from, int len) {
        int[] c = new int[len];
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    public static byte[] sliceArray(byte[] a, int from, int len) {
        return copyRange(a, from, len);
    }

    public static int[] copyInts(int[] a, int from, int len) {
        return copyOfRange(a, from, len);
    }

    public static boolean[] copyBooleans(boolean[] a, int from, int len) {
        boolean[] c = new boolean[len];
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    /**
     * A new array of the same component type and the given capacity that holds a[from..from+len).
     */
    public static Object resize(Object a, int from, int len, int capacity) {
        Object c = Array.newInstance(a.getClass().getComponentType(), capacity);
        System.arraycopy(a, from, c, 0, len);
        return c;
    }

    public static int[] resize(int[] a, int from, int len, int capacity) {
        return (int[]) resize((Object) a, from, len, capacity);
    }

    public static int[] resizeArray(int[] a, int from, int len, int capacity) {
        return resize(a, from, len, capacity);
    }

    public static byte[] copyOf(byte[] a, int from, int len, int capacity) {
        return (byte[]) resize(a, from, len, capacity);
    }

    public static Object[] copyOf(Object[] a, int from, int len, int capacity) {
        return (Object[]) resize(a, from, len, capacity);
    }

    public static Object[] toObjectArray(byte[][] a, int size) {
        Object[] c = new Object[size];
        System.arraycopy(a, 0, c, 0, size);
        return c;
    }

    public static byte[] toBytes(Object value) {
        if (value == null || value instanceof byte[])
            return (byte[]) value;
        return value.toString().getBytes();
    }

    public static void fill(byte[] a, int from, int len, byte value) {
        Arrays.fill(a, from, from + len, value);
    }

    /**
     * A longer array of a's component type with o at the end.
     */
    public static Object[] append(Object[] a, Object o) {
        Object[] c = (Object[]) resize(a, 0, a.length, a.length + 1);
        c[a.length] = o;
        return c;
    }

    public static int[] append(int[] a, int x) {
        int[] c = resize(a, 0, a.length, a.length + 1);
        c[a.length] = x;
        return c;
    }

    public static Object[] removeObjectAt(Object[] a, int i) {
        Object[] c = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length - 1);
        System.arraycopy(a, 0, c, 0, i);
        System.arraycopy(a, i + 1, c, i, a.length - i - 1);
        return c;
    }

    public static int[] removeIntAt(int[] a, int i) {
        int[] c = new int[a.length - 1];
        System.arraycopy(a, 0, c, 0, i);
        System.arraycopy(a, i + 1, c, i, a.length - i - 1);
        return c;
    }

    public static void sort(int[] a) {
        Arrays.sort(a);
    }

    public static void sort(int[] a, int from, int len) {
        Arrays.sort(a, from, from + len);
    }

    public static void sortRange(int[] a, int from, int len) {
        sort(a, from, len);
    }

    public static void sortRange(long[] a, int from, int len) {
        Arrays.sort(a, from, from + len);
    }

    public static void sort(byte[][] a) {
        sortRange(a, 0, a.length);
    }

    public static void sortRange(byte[][] a, int from, int len) {
        Arrays.sort(a, from, from + len, ArrayUtil::compareBytes);
    }

    /**
     * Sorts the keys of one index; the file name only names the index in messages.
     */
    public static void sortKeys(byte[][] keys, String fileName) {
        sort(keys);
    }

    /**
     * A comparison that may fail with an SQLException, for sorting with a Comparator.
     */
    private interface SqlComparison {
        int compare(Object x, Object y) throws SQLException;
    }

    private static void sortRange(Object[] a, int from, int len, SqlComparison cmp) throws SQLException {
        try {
            Arrays.sort(a, from, from + len, (x, y) -> {
                try {
                    return cmp.compare(x, y);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof SQLException)
                throw (SQLException) e.getCause();
            throw e;
        }
    }

    public static void sortRange(Object[] a, int from, int len, String collation) throws SQLException {
        sortRange(a, from, len, (SqlComparison) (x, y) -> compare(x, y, collation));
    }

    /**
     * Sorts a[from..from+len) of rows by the columns that indexes names, each descending where
     * the matching flag is set. The sort is stable.
     */
    public static void sortWithIndexes(Object[] a, int from, int len, int[] indexes, boolean[] descending,
            String collation) throws SQLException {
        sortRange(a, from, len, (SqlComparison) (x, y) -> compareWithIndexes(x, y, indexes, descending, collation));
    }

    public static int binarySearch(int[] a, int from, int len, int key) {
        return Arrays.binarySearch(a, from, from + len, key);
    }

    public static int binarySearch(long[] a, int from, int len, long key) {
        return Arrays.binarySearch(a, from, from + len, key);
    }

    public static int binarySearch(byte[][] a, int from, int len, byte[] key) {
        return Arrays.binarySearch(a, from, from + len, key, ArrayUtil::compareBytes);
    }

    public static int binarySearch(Object[] a, int from, int len, Object key, String collation) throws SQLException {
        int lo = from, hi = from + len - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(a[mid], key, collation);
            if (c < 0)
                lo = mid + 1;
            else if (c > 0)
                hi = mid - 1;
            else
                return mid;
        }
        return -(lo + 1);
    }

    /**
     * Orders values: null first, numbers by value, byte arrays unsigned, object arrays (rows)
     * column by column, strings by the collation's locale when one is named, other values by
     * their natural order.
     */
    public static int compare(Object a, Object b, String collation) throws SQLException {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof Number && b instanceof Number)
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        if (a instanceof byte[] && b instanceof byte[])
            return compareBytes((byte[]) a, (byte[]) b);
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int c = compare(x[i], y[i], collation);
                if (c != 0)
                    return c;
            }
            return x.length - y.length;
        }
        if (a instanceof String && b instanceof String && collation != null)
            return java.text.Collator.getInstance(java.util.Locale.forLanguageTag(collation.replace('_', '-')))
                    .compare(a, b);
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        if (a instanceof java.util.Date && b instanceof java.util.Date)
            return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
        throw ErrorFactory.create("Can't compare " + a.getClass().getName() + " with " + b.getClass().getName(), 0x22000);
    }

    /**
     * Compares two rows (Object[]) on the columns that indexes names, each descending where the
     * matching flag is set.
     */
    public static int compareWithIndexes(Object a, Object b, int[] indexes, boolean[] descending, String collation)
            throws SQLException {
        Object[] x = (Object[]) a, y = (Object[]) b;
        for (int i = 0; i < indexes.length; i++) {
            int c = compare(x[indexes[i]], y[indexes[i]], collation);
            if (c != 0)
                return descending != null && descending[i] ? -c : c;
        }
        return 0;
    }

    /**
     * Compares a[from..] with the whole of b, bytes unsigned; 0 when a holds b there.
     */
    public static int compare(byte[] a, int from, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (from + i >= a.length)
                return -1;
            int c = (a[from + i] & 0xff) - (b[i] & 0xff);
            if (c != 0)
                return c;
        }
        return 0;
    }

    public static int compare(byte[] a, int from, int len, byte[] b) {
        return compareBytes(copyRange(a, from, len), b);
    }

    /**
     * Compares a and b over their first len bytes from position from.
     */
    public static int compare(byte[] a, byte[] b, int from, int len) {
        for (int i = from; i < from + len; i++) {
            int c = (a[i] & 0xff) - (b[i] & 0xff);
            if (c != 0)
                return c;
        }
        return 0;
    }

    static int compareBytes(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int c = (a[i] & 0xff) - (b[i] & 0xff);
            if (c != 0)
                return c;
        }
        return a.length - b.length;
    }
}
