package com.dorlafen.global;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Copies, searches, sorts and compares arrays. Object arrays keep their component type, so a
 * copy of an AbstractColumn[] is again an AbstractColumn[]. The compare methods that take a
 * method argument compare through ValueConverter.compareValues with it (a charset, or a Comparator).
 */
public final class ArrayCopier {
    private ArrayCopier() {
    }

    private static Object[] newArray(Object[] like, int length) {
        return (Object[]) Array.newInstance(like.getClass().getComponentType(), length);
    }

    // ---- copies ----

    public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** The whole of src into dst at off. */
    public static void copyInto(byte[] src, byte[] dst, int off) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    public static byte[] copyOf(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static Object[] copyOf(Object[] a) {
        return a == null ? null : a.clone();
    }

    /** The first len elements, or all of them padded with nulls when len is larger. */
    public static Object[] copyOf(Object[] a, int len) {
        return Arrays.copyOf(a, len);
    }

    /** len bytes from off. */
    public static byte[] copyOfRange(byte[] a, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static char[] copyRange(char[] a, int off, int len) {
        char[] r = new char[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static long[] copyRange(long[] a, int off, int len) {
        long[] r = new long[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static byte[] copyRange(byte[] a, int off, int len) {
        return copyOfRange(a, off, len);
    }

    /** len elements of the array from off into a new array of the same type and newLength. */
    public static Object copyRange(Object array, int off, int len, int newLength) {
        Object r = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, off, r, 0, Math.min(len, Math.min(newLength, Array.getLength(array) - off)));
        return r;
    }

    /** len bytes from off into a new array of newLength, zero-filled past the copy. */
    public static byte[] copyResized(byte[] a, int off, int len, int newLength) {
        byte[] r = new byte[newLength];
        System.arraycopy(a, off, r, 0, Math.min(len, newLength));
        return r;
    }

    /** len elements from off into a new array of the same type and newLength. */
    public static Object[] resize(Object[] a, int off, int len, int newLength) {
        Object[] r = newArray(a, newLength);
        System.arraycopy(a, off, r, 0, Math.min(len, newLength));
        return r;
    }

    public static Object[] append(Object[] a, Object value) {
        Object[] r = resize(a, 0, a.length, a.length + 1);
        r[a.length] = value;
        return r;
    }

    public static Object[] removeAt(Object[] a, int pos) {
        Object[] r = newArray(a, a.length - 1);
        System.arraycopy(a, 0, r, 0, pos);
        System.arraycopy(a, pos + 1, r, pos, a.length - pos - 1);
        return r;
    }

    public static void clear(byte[] a, int off, int len) {
        Arrays.fill(a, off, off + len, (byte) 0);
    }

    /** Trailing pad bytes dropped; all padding gives ByteArrays.EMPTY. */
    public static byte[] trimTrailing(byte[] a, byte pad) {
        int n = a.length;
        while (n > 0 && a[n - 1] == pad) {
            n--;
        }
        return n == 0 ? ByteArrays.EMPTY : n == a.length ? a : copyOfRange(a, 0, n);
    }

    /** Trailing pad chars dropped; all padding gives ByteArrays.EMPTY_CHARS. */
    public static char[] trimTrailing(char[] a, char pad) {
        int n = a.length;
        while (n > 0 && a[n - 1] == pad) {
            n--;
        }
        return n == 0 ? ByteArrays.EMPTY_CHARS : n == a.length ? a : copyRange(a, 0, n);
    }

    public static String toHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString().toUpperCase();
    }

    // ---- comparisons ----

    public static boolean sameBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean valueEquals(Object a, Object b) {
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Unsigned comparison of the ranges, the shorter range first when one is a prefix. */
    public static int compareRange(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            int d = (a[aOff + i] & 0xff) - (b[bOff + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return aLen - bLen;
    }

    /** The bytes of b compared with those of a from aOff on. */
    public static int compare(byte[] a, int aOff, byte[] b) {
        return compareRange(a, aOff, b.length, b, 0, b.length);
    }

    /** The first len bytes from off of both arrays. */
    public static int comparePrefix(byte[] a, byte[] b, int off, int len) {
        return compareRange(a, off, len, b, off, len);
    }

    public static int compare(long[] a, int aOff, int aLen, long[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            if (a[aOff + i] != b[bOff + i]) {
                return a[aOff + i] < b[bOff + i] ? -1 : 1;
            }
        }
        return aLen - bLen;
    }

    public static int compare(Object a, Object b, Object method) throws SQLException {
        if (method instanceof Comparator) {
            return ((Comparator) method).compare(a, b);
        }
        return ValueConverter.compareValues(a, b, method instanceof String ? (String) method : null);
    }

    /** Rows (Object[]) compared column by column; a true direction sorts that column descending. */
    public static int compareColumns(Object a, Object b, int[] indexes, boolean[] directions, Object method)
            throws SQLException {
        Object[] ra = (Object[]) a;
        Object[] rb = (Object[]) b;
        for (int i = 0; i < indexes.length; i++) {
            int c = compare(ra[indexes[i]], rb[indexes[i]], method);
            if (c != 0) {
                return directions != null && directions[i] ? -c : c;
            }
        }
        return 0;
    }

    // ---- searches ----

    public static int indexOf(String[] a, String s) {
        return indexOf(a, s, false);
    }

    public static int indexOf(String[] a, String s, boolean ignoreCase) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == null ? s == null : ignoreCase ? a[i].equalsIgnoreCase(s) : a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(int[] a, int v) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(long[] a, int off, int len, long v) {
        for (int i = off; i < off + len; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public static boolean contains(long[] a, int off, int len, long v) {
        return indexOf(a, off, len, v) >= 0;
    }

    /** Position of the column: the same object when identity is set, an equal one otherwise. */
    public static int find(Object[] a, Object v, boolean identity) {
        for (int i = 0; i < a.length; i++) {
            if (identity ? a[i] == v : valueEquals(a[i], v)) {
                return i;
            }
        }
        return -1;
    }

    /** The first of len elements from off equal to the key, or null. */
    public static Object find(Object[] a, int off, int len, Object key) {
        for (int i = off; i < off + len; i++) {
            if (ValueConverter.valuesEqual(a[i], key, false)) {
                return a[i];
            }
        }
        return null;
    }

    /** Index of the value among the sorted len elements from off, or -1 - insertion point. */
    public static int binarySearch(long[] a, int off, long len, long v) {
        return Arrays.binarySearch(a, off, off + (int) len, v);
    }

    /** Index of the key among the sorted len elements from off, or -1 - insertion point. */
    public static int binarySearch(Object[] a, int off, int len, Object key, Object method) throws SQLException {
        int lo = off;
        int hi = off + len - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(a[mid], key, method);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -1 - lo;
    }

    /**
     * The first of the sorted entries from..to of a page that equals the key, or -1 - the place
     * where the key belongs.
     */
    public static int searchFirst(byte[] data, int from, int to, SearchableEntries entries, byte[] key) {
        int lo = from;
        int hi = to;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (entries.compareKey(data, entries.getOffset(mid), key) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        if (lo < to && entries.compareKey(data, entries.getOffset(lo), key) == 0) {
            return lo;
        }
        return -1 - lo;
    }

    // ---- sorts ----

    public static void sort(long[] a, int off, int len) {
        Arrays.sort(a, off, off + len);
    }

    public static void reverse(long[] a, int off, int len) {
        for (int i = off, j = off + len - 1; i < j; i++, j--) {
            long t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    public static void sort(Object[] a, int off, int len, Object method) throws SQLException {
        stableSort(a, off, len, method);
    }

    public static void stableSort(Object[] a, int off, int len, final Object method) throws SQLException {
        try {
            Arrays.sort(a, off, off + len, (x, y) -> {
                try {
                    return compare(x, y, method);
                } catch (SQLException e) {
                    throw new IllegalStateException(e);
                }
            });
        } catch (IllegalStateException e) {
            if (e.getCause() instanceof SQLException) {
                throw (SQLException) e.getCause();
            }
            throw e;
        }
    }

    /** Rows sorted by the given columns; directions marks descending columns. */
    public static void sortByColumns(Object[] a, int off, int len, final int[] indexes, final boolean[] directions,
            final Object method) throws SQLException {
        stableSort(a, off, len, (Comparator<Object>) (x, y) -> {
            try {
                return compareColumns(x, y, indexes, directions, method);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Orders values by their keys, moving both together. */
    public static void sortBy(int[] keys, Object[] values, int off, int len) {
        Integer[] order = new Integer[len];
        for (int i = 0; i < len; i++) {
            order[i] = off + i;
        }
        Arrays.sort(order, (x, y) -> Integer.compare(keys[x], keys[y]));
        int[] k = new int[len];
        Object[] v = new Object[len];
        for (int i = 0; i < len; i++) {
            k[i] = keys[order[i]];
            v[i] = values[order[i]];
        }
        System.arraycopy(k, 0, keys, off, len);
        System.arraycopy(v, 0, values, off, len);
    }
}
