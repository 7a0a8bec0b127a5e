package com.valsalia.global;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Array copies, searches and comparisons. Bytes compare unsigned; where an offset and a length
 * are given, the length counts the elements from the offset.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    public static byte[] copyOf(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static <T> T[] copyOf(T[] a) {
        return a == null ? null : a.clone();
    }

    /** length elements of a from offset. */
    public static byte[] subArray(byte[] a, int offset, int length) {
        return Arrays.copyOfRange(a, offset, offset + length);
    }

    public static int[] subArray(int[] a, int offset, int length) {
        return Arrays.copyOfRange(a, offset, offset + length);
    }

    public static <T> T[] subArray(T[] a, int offset, int length) {
        return Arrays.copyOfRange(a, offset, offset + length);
    }

    /** A new array of newLength holding length elements of a from offset, the rest zero. */
    public static Object growArray(Object a, int offset, int length, int newLength) {
        Object b = Array.newInstance(a.getClass().getComponentType(), newLength);
        System.arraycopy(a, offset, b, 0, Math.min(length, newLength));
        return b;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] grow(T[] a, int offset, int length, int newLength) {
        return (T[]) growArray(a, offset, length, newLength);
    }

    public static byte[] resize(byte[] a, int offset, int length, int newLength) {
        return (byte[]) growArray(a, offset, length, newLength);
    }

    /** All of src into dst at offset. */
    public static void copyTo(byte[] src, byte[] dst, int offset) {
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    /** The first length bytes of src into dst at offset. */
    public static void copyInto(byte[] src, byte[] dst, int offset, int length) {
        System.arraycopy(src, 0, dst, offset, length);
    }

    /** Zeroes length bytes from offset. */
    public static void clear(byte[] a, int offset, int length) {
        Arrays.fill(a, offset, offset + length, (byte) 0);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static int compareBytes(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b, 0, b.length);
    }

    private static int compare(byte[] a, int ao, int al, byte[] b, int bo, int bl) {
        int n = Math.min(al, bl);
        for (int i = 0; i < n; i++) {
            int d = (a[ao + i] & 0xff) - (b[bo + i] & 0xff);
            if (d != 0)
                return d;
        }
        return al - bl;
    }

    /** a[offset, offset+length) against all of b. */
    public static int compare(byte[] a, int offset, int length, byte[] b) {
        return compare(a, offset, length, b, 0, b.length);
    }

    /** All of a against b[offset, offset+a.length), or the rest of b if shorter. */
    public static int compare(byte[] a, int offset, byte[] b) {
        return compare(a, 0, a.length, b, offset, Math.min(a.length, b.length - offset));
    }

    /** The bytes of a from offset, as many as key holds, against key. */
    public static int compareAt(byte[] a, int offset, byte[] key) {
        return compare(a, offset, Math.min(key.length, a.length - offset), key, 0, key.length);
    }

    public static int compareChars(char[] a, char[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++)
            if (a[i] != b[i])
                return a[i] - b[i];
        return a.length - b.length;
    }

    /**
     * Nulls first; numbers by value, strings and bytes by their text or bytes; bytes against another
     * kind, or values that are not comparable, are refused with an SQLException.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b, String encoding) throws java.sql.SQLException {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number)
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        if (a instanceof byte[] && b instanceof byte[])
            return compareBytes((byte[]) a, (byte[]) b);
        if (a instanceof byte[] || b instanceof byte[] || !(a instanceof Comparable) || !(b instanceof Comparable))
            throw new java.sql.SQLException("Can't compare " + a.getClass().getName() + " with "
                    + b.getClass().getName());
        if (a.getClass().isInstance(b))
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    /**
     * Sorts the pairs (min[i], max[i]) for i in [offset, offset+length) by min, as compare(Object,
     * Object, String) orders them.
     */
    public static void sortPairs(Object[] min, Object[] max, int offset, int length, String encoding)
            throws java.sql.SQLException {
        for (int i = offset + 1; i < offset + length; i++) {
            Object lo = min[i], hi = max[i];
            int j = i - 1;
            for (; j >= offset && compare(min[j], lo, encoding) > 0; j--) {
                min[j + 1] = min[j];
                max[j + 1] = max[j];
            }
            min[j + 1] = lo;
            max[j + 1] = hi;
        }
    }

    public static void sort(int[] a, int offset, int length) {
        Arrays.sort(a, offset, offset + length);
    }

    /** a without the element at index. */
    public static int[] removeAt(int[] a, int index) {
        int[] b = new int[a.length - 1];
        System.arraycopy(a, 0, b, 0, index);
        System.arraycopy(a, index + 1, b, index, a.length - index - 1);
        return b;
    }

    public static int indexOf(Object[] a, Object o) {
        for (int i = 0; i < a.length; i++)
            if (o == null ? a[i] == null : o.equals(a[i]))
                return i;
        return -1;
    }

    /** Index of the first element whose value equals o's (see compare(Object,Object,String)). */
    public static int indexOf(Object[] a, Object o, String encoding) throws java.sql.SQLException {
        for (int i = 0; i < a.length; i++)
            if (o instanceof Object[] && a[i] instanceof Object[]
                    ? Arrays.equals((Object[]) o, (Object[]) a[i])
                    : compare(o, a[i], encoding) == 0)
                return i;
        return -1;
    }

    /** Index of the first value in a[from, to), or -1. */
    public static int indexOf(int[] a, int from, int to, int value) {
        for (int i = from; i < to; i++)
            if (a[i] == value)
                return i;
        return -1;
    }

    /** Index of the first place at or after offset where pattern starts, within length bytes. */
    public static int indexOf(byte[] a, int offset, int length, byte[] pattern) {
        int end = offset + length - pattern.length;
        outer:
        for (int i = offset; i <= end; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (a[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    /** Bytes of a from offset up to the first stop byte within length, or length bytes. */
    public static byte[] cutAt(byte[] a, int offset, int length, byte stop) {
        int i = offset;
        while (i < offset + length && a[i] != stop)
            i++;
        return Arrays.copyOfRange(a, offset, i);
    }

    /** a without its trailing pad bytes; a itself when it has none. */
    public static byte[] trimEnd(byte[] a, byte pad) {
        int n = a.length;
        while (n > 0 && a[n - 1] == pad)
            n--;
        return n == a.length ? a : Arrays.copyOf(a, n);
    }

    public static byte[] pad(byte[] a, byte pad) {
        return trimEnd(a, pad);
    }

    public static char[] pad(char[] a, char pad) {
        int n = a.length;
        while (n > 0 && a[n - 1] == pad)
            n--;
        return n == a.length ? a : Arrays.copyOf(a, n);
    }

    /**
     * Binary search of key among count entries of entrySize bytes from offset, each compared by
     * its first key.length bytes; the index found, else -(insertion point + 1).
     */
    public static int binarySearch(byte[] data, int offset, int count, int entrySize, byte[] key) {
        int low = 0, high = count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compareAt(data, offset + mid * entrySize, key);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    /** As binarySearch, the first of equal entries. */
    public static int binarySearchFirst(byte[] data, int offset, int count, int entrySize, byte[] key) {
        int i = binarySearch(data, offset, count, entrySize, key);
        while (i > 0 && compareAt(data, offset + (i - 1) * entrySize, key) == 0)
            i--;
        return i;
    }

    /** As binarySearch, the last of equal entries. */
    public static int binarySearchLast(byte[] data, int offset, int count, int entrySize, byte[] key) {
        int i = binarySearch(data, offset, count, entrySize, key);
        while (i >= 0 && i + 1 < count && compareAt(data, offset + (i + 1) * entrySize, key) == 0)
            i++;
        return i;
    }
}
