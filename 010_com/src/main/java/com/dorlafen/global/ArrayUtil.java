package com.dorlafen.global;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Arrays of the drivers: copies, searches and the value order that sorts and indexes use. Byte
 * arrays compare unsigned, byte by byte. A search gives the index found, or -(insertion point + 1).
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    // ---------------------------------------------------------------- value order

    /** The order of two values: null first, numbers by value, text and bytes by their chars. */
    public static int compareValues(Object a, Object b, String order) throws SQLException {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof ValueWrapper && a instanceof Comparable) {
            // an index entry compares its own value with the key
            @SuppressWarnings("unchecked")
            int c = ((Comparable<Object>) a).compareTo(b);
            return c;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof BigDecimal || b instanceof BigDecimal) {
                if (!isFinite((Number) a) || !isFinite((Number) b)) {
                    return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
                }
                return toDecimal((Number) a).compareTo(toDecimal((Number) b));
            }
            if ((a instanceof Double || a instanceof Float) || (b instanceof Double || b instanceof Float)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return compareBytes((byte[]) a, (byte[]) b);
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            for (int i = 0; i < x.length && i < y.length; i++) {
                int c = compareValues(x[i], y[i], order);
                if (c != 0) {
                    return c;
                }
            }
            return x.length - y.length;
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof String || b instanceof String || a instanceof byte[] || b instanceof byte[]) {
            return ObjectUtil.toStringValue(a, order).compareTo(ObjectUtil.toStringValue(b, order));
        }
        if (a instanceof Number || b instanceof Number) {
            return toDecimal(ObjectUtil.toBigDecimal(a, order)).compareTo(toDecimal(ObjectUtil.toBigDecimal(b, order)));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            @SuppressWarnings("unchecked")
            int c = ((Comparable<Object>) a).compareTo(b);
            return c;
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean isFinite(Number n) {
        if (n instanceof Double || n instanceof Float) {
            double d = n.doubleValue();
            return !Double.isInfinite(d) && !Double.isNaN(d);
        }
        return true;
    }

    private static BigDecimal toDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof Double || n instanceof Float) {
            return new BigDecimal(n.doubleValue());
        }
        return BigDecimal.valueOf(n.longValue());
    }

    public static int compare(Object a, Object b, String order) throws SQLException {
        return compareValues(a, b, order);
    }

    /** Rows A and B compared on the columns KEYS, a column with DESC set in reverse. */
    public static int compareKeys(Object a, Object b, int[] keys, boolean[] desc, String order) throws SQLException {
        Object[] x = (Object[]) a;
        Object[] y = (Object[]) b;
        for (int i = 0; i < keys.length; i++) {
            int c = compareValues(x[keys[i]], y[keys[i]], order);
            if (c != 0) {
                return desc != null && desc[i] ? -c : c;
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------- bytes compared

    public static int compare(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            int c = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (c != 0) {
                return c;
            }
        }
        return aLen - bLen;
    }

    public static int compareBytes(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b, 0, b.length);
    }

    /** KEY against LEN bytes of DATA at START. */
    public static int compare(byte[] key, byte[] data, int start, int len) {
        return compare(key, 0, key.length, data, start, len);
    }

    /** SIZE bytes of KEY at OFFSET against OTHER. */
    public static int compareKey(byte[] key, int offset, int size, byte[] other) {
        return compare(key, offset, size, other, 0, other.length);
    }

    /** PATTERN against the bytes of DATA from OFFSET on, as far as PATTERN goes. */
    public static int compareRange(byte[] pattern, int offset, byte[] data) {
        return compare(pattern, 0, pattern.length, data, offset, Math.min(pattern.length, data.length - offset));
    }

    public static boolean arrayEquals(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean arraysEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equalsBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Where PATTERN first stands within COUNT bytes of DATA from START, or -1. */
    public static int indexOfBytes(byte[] data, int start, int count, byte[] pattern) {
        int end = start + count - pattern.length;
        outer:
        for (int i = start; i <= end; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- searches

    /**
     * Searches COUNT rows of STRIDE bytes from row FROM of BUF for the first row whose leading
     * bytes equal KEY. MODE 1 gives the last such row.
     */
    private static int searchRows(byte[] buf, int from, int count, int stride, byte[] key, int mode) {
        int lo = from;
        int hi = from + count - 1;
        int found = -1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(buf, mid * stride, Math.min(key.length, stride), key, 0, key.length);
            if (c == 0) {
                found = mid;
                if (mode == 1) {
                    lo = mid + 1;
                } else {
                    hi = mid - 1;
                }
            } else if (c < 0) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return found >= 0 ? found : -(lo + 1);
    }

    /** Where KEY is among the COUNT sorted values of A from FROM, or -(insertion point) - 1. */
    public static int binarySearch(long[] a, int from, int count, long key) {
        return java.util.Arrays.binarySearch(a, from, from + count, key);
    }

    public static int binarySearch(byte[] buf, int from, int count, int stride, byte[] key) {
        return searchRows(buf, from, count, stride, key, 0);
    }

    public static int binarySearchFirst(byte[] buf, int from, int count, int stride, byte[] key) {
        return searchRows(buf, from, count, stride, key, 0);
    }

    public static int binarySearchLast(byte[] buf, int from, int count, int stride, byte[] key) {
        return searchRows(buf, from, count, stride, key, 1);
    }

    public static int binarySearchRange(byte[] buf, int from, int count, int stride, byte[] key) {
        return searchRows(buf, from, count, stride, key, 0);
    }

    public static int search(byte[] buf, int from, int count, int stride, byte[] key) {
        return searchRows(buf, from, count, stride, key, 0);
    }

    /** Binary search of COUNT sorted values from FROM. */
    public static int binarySearch(Object[] values, int from, int count, Object key, String order) throws SQLException {
        int lo = from;
        int hi = from + count - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compareValues(values[mid], key, order);
            if (c == 0) {
                return mid;
            } else if (c < 0) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return -(lo + 1);
    }

    public static int binarySearch(ObjectListBase list, int from, int count, Object key, String order) throws SQLException {
        int lo = from;
        int hi = from + count - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compareValues(list.getElement(mid), key, order);
            if (c == 0) {
                return mid;
            } else if (c < 0) {
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return -(lo + 1);
    }

    public static int findIndex(Object[] values, int from, int count, Object key, String order) throws SQLException {
        return binarySearch(values, from, count, key, order);
    }

    public static int search(Object[] values, Object key, String order) throws SQLException {
        return binarySearch(values, 0, values.length, key, order);
    }

    public static int search(ObjectListBase list, Object key, String order) throws SQLException {
        return binarySearch(list, 0, list.getSize(), key, order);
    }

    public static int search(ObjectListBase list, int from, int count, Object key, String order) throws SQLException {
        return binarySearch(list, from, count, key, order);
    }

    public static int indexOf(Object[] values, Object x) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (ObjectUtil.equal(values[i], x, false)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Where S stands in VALUES, case ignored, or -1. */
    public static int indexOf(String[] values, String s) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == null ? s == null : values[i].equalsIgnoreCase(s)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int find(String[] values, String s) {
        return indexOf(values, s);
    }

    // ---------------------------------------------------------------- sorts

    private static Comparator<Object> order(final String order) {
        return new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                try {
                    return compareValues(a, b, order);
                } catch (SQLException e) {
                    throw new IllegalArgumentException(e.getMessage(), e);
                }
            }
        };
    }

    private static SQLException unwrap(IllegalArgumentException e) {
        return e.getCause() instanceof SQLException ? (SQLException) e.getCause() : ErrorFactory.create(e, 0x60000);
    }

    public static void sort(Object[] values, int from, int to, String order) throws SQLException {
        try {
            Arrays.sort(values, from, to, order(order));
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
    }

    public static void sort(byte[][] values, String order) {
        Arrays.sort(values, new Comparator<byte[]>() {
            @Override
            public int compare(byte[] a, byte[] b) {
                return compareBytes(a, b);
            }
        });
    }

    public static void sort(int[] values) {
        Arrays.sort(values);
    }

    /** Sorts rows from FROM to TO on the columns KEYS, DESC marking reversed columns. */
    public static void sortByColumns(Object[] rows, int from, int to, final int[] keys, final boolean[] desc,
            final String order) throws SQLException {
        try {
            Arrays.sort(rows, from, to, new Comparator<Object>() {
                @Override
                public int compare(Object a, Object b) {
                    try {
                        return compareKeys(a, b, keys, desc, order);
                    } catch (SQLException e) {
                        throw new IllegalArgumentException(e.getMessage(), e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
    }

    /** Sorts VALUES from FROM to TO, moving OFFSETS along with them. */
    public static void sortByKeys(Object[] values, int[] offsets, int from, int to, String order) throws SQLException {
        Integer[] idx = new Integer[to - from];
        for (int i = 0; i < idx.length; i++) {
            idx[i] = from + i;
        }
        final Object[] v = values;
        final Comparator<Object> c = order(order);
        try {
            Arrays.sort(idx, new Comparator<Integer>() {
                @Override
                public int compare(Integer a, Integer b) {
                    return c.compare(v[a], v[b]);
                }
            });
        } catch (IllegalArgumentException e) {
            throw unwrap(e);
        }
        Object[] sv = new Object[idx.length];
        int[] so = new int[idx.length];
        for (int i = 0; i < idx.length; i++) {
            sv[i] = values[idx[i]];
            so[i] = offsets[idx[i]];
        }
        System.arraycopy(sv, 0, values, from, sv.length);
        System.arraycopy(so, 0, offsets, from, so.length);
    }

    // ---------------------------------------------------------------- copies

    public static byte[] copy(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static byte[] cloneBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] copyArray(byte[] a) {
        return copy(a);
    }

    public static byte[] copyBytes(byte[] a) {
        return copy(a);
    }

    public static byte[] copyOf(byte[] a) {
        return copy(a);
    }

    public static Object[] copy(Object[] a) {
        return a == null ? null : a.clone();
    }

    public static Object[] copyObjects(Object[] a) {
        return copy(a);
    }

    public static Object[] copyOf(Object[] a) {
        return copy(a);
    }

    /** A copy of the arrays and of each row. */
    public static int[][] copy(int[][] a) {
        if (a == null) {
            return null;
        }
        int[][] r = new int[a.length][];
        for (int i = 0; i < a.length; i++) {
            r[i] = a[i] == null ? null : a[i].clone();
        }
        return r;
    }

    /** SRC whole into DST at OFF. */
    public static void copy(byte[] src, byte[] dst, int off) {
        System.arraycopy(src, 0, dst, off, src.length);
    }

    public static void copyAll(byte[] src, byte[] dst, int off) {
        copy(src, dst, off);
    }

    public static void copyBytes(byte[] src, byte[] dst, int off) {
        copy(src, dst, off);
    }

    public static void copyInto(byte[] src, byte[] dst, int off) {
        copy(src, dst, off);
    }

    /** The first LEN bytes of SRC into DST at OFF. */
    public static void copy(byte[] src, byte[] dst, int off, int len) {
        System.arraycopy(src, 0, dst, off, len);
    }

    public static void copyRange(byte[] src, byte[] dst, int off, int len) {
        copy(src, dst, off, len);
    }

    public static void copyInto(byte[] src, byte[] dst, int off, int len) {
        copy(src, dst, off, len);
    }

    public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static void copyBytes(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static void copyInto(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static void copyRange(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    /** LEN bytes of A from OFF. */
    public static byte[] copyRange(byte[] a, int off, int len) {
        byte[] r = new byte[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static byte[] subArray(byte[] a, int off, int len) {
        return copyRange(a, off, len);
    }

    public static byte[] subBytes(byte[] a, int off, int len) {
        return copyRange(a, off, len);
    }

    public static byte[] slice(byte[] a, int off, int len) {
        return copyRange(a, off, len);
    }

    public static byte[] sliceCopy(byte[] a, int off, int len) {
        return copyRange(a, off, len);
    }

    public static byte[] copyPrefix(byte[] a, int off, int len) {
        return copyRange(a, off, len);
    }

    public static char[] copyOfRange(char[] a, int off, int len) {
        char[] r = new char[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static int[] copyOf(int[] a, int off, int len) {
        int[] r = new int[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    public static int[] copyInts(int[] a, int off, int len) {
        return copyOf(a, off, len);
    }

    public static boolean[] copyBooleans(boolean[] a, int off, int len) {
        boolean[] r = new boolean[len];
        System.arraycopy(a, off, r, 0, len);
        return r;
    }

    /** LEN bytes of A from OFF with the trailing PAD bytes left out. */
    public static byte[] copyTrimmed(byte[] a, int off, int len, byte pad) {
        while (len > 0 && a[off + len - 1] == pad) {
            len--;
        }
        return copyRange(a, off, len);
    }

    public static byte[] copyPadded(byte[] a, int off, int len, byte pad) {
        return copyTrimmed(a, off, len, pad);
    }

    public static byte[] trimTrailing(byte[] a, byte pad) {
        return a == null ? null : copyTrimmed(a, 0, a.length, pad);
    }

    public static byte[] replaceTrailing(byte[] a, byte pad) {
        return trimTrailing(a, pad);
    }

    /** A new array of SIZE bytes holding LEN bytes of A from OFF, the rest zero. */
    public static byte[] resize(byte[] a, int off, int len, int size) {
        byte[] r = new byte[size];
        System.arraycopy(a, off, r, 0, Math.min(len, size));
        return r;
    }

    public static byte[] expandCopy(byte[] a, int off, int len, int size) {
        return resize(a, off, len, size);
    }

    public static int[] resize(int[] a, int off, int len, int size) {
        int[] r = new int[size];
        System.arraycopy(a, off, r, 0, Math.min(len, size));
        return r;
    }

    public static int[] subArray(int[] a, int off, int len, int size) {
        return resize(a, off, len, size);
    }

    /** A new array of A's type and SIZE elements holding LEN elements of A from OFF. */
    public static Object[] resize(Object[] a, int off, int len, int size) {
        Object[] r = (Object[]) Array.newInstance(a.getClass().getComponentType(), size);
        System.arraycopy(a, off, r, 0, Math.min(len, size));
        return r;
    }

    public static Object[] copyOf(Object[] a, int off, int len, int size) {
        return resize(a, off, len, size);
    }

    public static Object[] resizeArray(Object[] a, int off, int len, int size) {
        return resize(a, off, len, size);
    }

    public static Object[] truncate(Object[] a, int n) {
        return resize(a, 0, n, n);
    }

    public static Object[] truncateArray(Object[] a, int n) {
        return truncate(a, n);
    }

    /** A without the element at I. */
    public static Object[] removeAt(Object[] a, int i) {
        Object[] r = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length - 1);
        System.arraycopy(a, 0, r, 0, i);
        System.arraycopy(a, i + 1, r, i, a.length - i - 1);
        return r;
    }

    public static Object[] removeElement(Object[] a, int i) {
        return removeAt(a, i);
    }

    /** A with X added at its end; a null A gives an array of X alone. */
    public static Object[] append(Object[] a, Object x) {
        if (a == null) {
            Object[] r = (Object[]) Array.newInstance(x == null ? Object.class : x.getClass(), 1);
            r[0] = x;
            return r;
        }
        Object[] r = resize(a, 0, a.length, a.length + 1);
        r[a.length] = x;
        return r;
    }

    public static int[] append(int[] a, int x) {
        if (a == null) {
            return new int[] {x};
        }
        int[] r = Arrays.copyOf(a, a.length + 1);
        r[a.length] = x;
        return r;
    }

    public static int[] appendInt(int[] a, int x) {
        return append(a, x);
    }

    public static int[] appendValue(int[] a, int x) {
        return append(a, x);
    }

    // ---------------------------------------------------------------- fills

    public static void fill(byte[] a, byte v) {
        Arrays.fill(a, v);
    }

    public static void fill(byte[] a, int off, int len) {
        Arrays.fill(a, off, off + len, (byte) 0);
    }

    public static void fill(byte[] a, int off, int len, byte v) {
        Arrays.fill(a, off, off + len, v);
    }

    public static void fillRange(byte[] a, int off, int len, byte v) {
        Arrays.fill(a, off, off + len, v);
    }

    public static void clearRange(byte[] a, int off, int len) {
        Arrays.fill(a, off, off + len, (byte) 0);
    }

    // ---------------------------------------------------------------- text of bytes

    public static String toHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /** One char for each byte. */
    public static String bytesToString(byte[] a) {
        return ObjectUtil.bytesToString(a);
    }

    /** A key that compares and hashes by the bytes' contents. */
    public static Object toKeyObject(byte[] a) {
        return bytesToString(a);
    }
}
