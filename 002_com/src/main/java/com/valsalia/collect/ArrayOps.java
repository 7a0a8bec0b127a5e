package com.valsalia.collect;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * Array helpers of the driver: copies, resizes, searches and sorts of int, long, byte and object
 * arrays. A range is given as (start, length) unless the member says (from, to). Searches return
 * the index found, or -(insertion point) - 1. Objects compare in their natural order (strings by
 * their characters, numbers by value, byte arrays unsigned); nulls sort first.
 */
public final class ArrayOps {
    private ArrayOps() {
    }

    // ------------------------------------------------------------------ comparisons

    /** Compares two values as the lists order them; COLLATE names the collation of the caller. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b, String collate) throws SQLException {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof byte[] && b instanceof byte[])
            return compareKeys((byte[]) a, (byte[]) b);
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass())
            return nonFinite(a) || nonFinite(b)
                    ? Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue())
                    : new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int c = compare(x[i], y[i], collate);
                if (c != 0)
                    return c;
            }
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass())
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    private static boolean nonFinite(Object o) {
        return (o instanceof Double || o instanceof Float) && !Double.isFinite(((Number) o).doubleValue());
    }

    /** Compares byte arrays unsigned, a shorter prefix first. */
    public static int compareKeys(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int c = (a[i] & 0xff) - (b[i] & 0xff);
            if (c != 0)
                return c;
        }
        return a.length - b.length;
    }

    /** Compares length bytes of a from offset with b as compareKeys does. */
    public static int compareRange(byte[] a, int offset, int length, byte[] b) {
        int n = Math.min(length, b.length);
        for (int i = 0; i < n; i++) {
            int c = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (c != 0)
                return c;
        }
        return length - b.length;
    }

    /** Compares a from offset to its end with b, as compareKeys does (0 when they match). */
    public static int compare(byte[] a, int offset, byte[] b) {
        return compareRange(a, offset, a.length - offset, b);
    }

    /** The index in data of the first occurrence of pattern within length bytes from offset, else -1. */
    public static int find(byte[] data, int offset, int length, byte[] pattern) {
        int last = offset + length - pattern.length;
        search:
        for (int i = offset; i <= last; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue search;
            return i;
        }
        return -1;
    }

    /**
     * Searches count sorted slots of slotLength bytes from offset, each compared by its first
     * key.length bytes (compareRange): the first slot equal to key, or -(insertion point) - 1.
     */
    public static int searchSlots(byte[] data, int offset, int count, int slotLength, byte[] key) {
        int length = Math.min(key.length, slotLength);
        int lo = 0, hi = count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (compareRange(data, offset + mid * slotLength, length, key) < 0)
                lo = mid + 1;
            else
                hi = mid;
        }
        if (lo < count && compareRange(data, offset + lo * slotLength, length, key) == 0)
            return lo;
        return -(lo + 1);
    }

    /**
     * As searchSlots, but the last slot equal to key; without one, -(insertion point) - 1 where
     * the insertion point follows every smaller slot.
     */
    public static int searchLast(byte[] data, int offset, int count, int slotLength, byte[] key) {
        int length = Math.min(key.length, slotLength);
        int lo = 0, hi = count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (compareRange(data, offset + mid * slotLength, length, key) <= 0)
                lo = mid + 1;
            else
                hi = mid;
        }
        if (lo > 0 && compareRange(data, offset + (lo - 1) * slotLength, length, key) == 0)
            return lo - 1;
        return -(lo + 1);
    }

    /** Sets length bytes of a from offset to value. */
    public static void fill(byte[] a, int offset, int length, byte value) {
        Arrays.fill(a, offset, offset + length, value);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean equalBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    // ------------------------------------------------------------------ searches

    /** Binary search of LIST's elements from START, LENGTH of them, under the collation. */
    public static int collatedSearch(AbstractObjectList list, int start, int length, Object key, String collate)
            throws SQLException {
        int lo = start, hi = start + length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(list.get(mid), key, collate);
            if (c < 0)
                lo = mid + 1;
            else if (c > 0)
                hi = mid - 1;
            else
                return mid;
        }
        return -(lo + 1);
    }

    public static int binarySearch(AbstractObjectList list, int start, int length, Object key, String collate)
            throws SQLException {
        return collatedSearch(list, start, length, key, collate);
    }

    public static int search(AbstractObjectList list, Object key, String collate) throws SQLException {
        return collatedSearch(list, 0, list.getCount(), key, collate);
    }

    public static int search(Object[] array, Object key, String collate) throws SQLException {
        int lo = 0, hi = array.length - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(array[mid], key, collate);
            if (c < 0)
                lo = mid + 1;
            else if (c > 0)
                hi = mid - 1;
            else
                return mid;
        }
        return -(lo + 1);
    }

    public static int binarySearch(int[] a, int start, int length, int key) {
        return Arrays.binarySearch(a, start, start + length, key);
    }

    public static int binarySearch(long[] a, int start, int length, long key) {
        return Arrays.binarySearch(a, start, start + length, key);
    }

    public static int indexOf(int[] a, int start, int length, int v) {
        for (int i = start; i < start + length; i++)
            if (a[i] == v)
                return i;
        return -1;
    }

    public static int indexOf(int[] a, int v) {
        return a == null ? -1 : indexOf(a, 0, a.length, v);
    }

    public static int indexOf(Object[] a, Object v) {
        if (a != null)
            for (int i = 0; i < a.length; i++)
                if (v == null ? a[i] == null : v.equals(a[i]))
                    return i;
        return -1;
    }

    public static boolean contains(int[] a, int start, int length, int v) {
        return indexOf(a, start, length, v) >= 0;
    }

    public static boolean contains(long[] a, int start, int length, long v) {
        for (int i = start; i < start + length; i++)
            if (a[i] == v)
                return true;
        return false;
    }

    // ------------------------------------------------------------------ sorts

    public static void sort(int[] a) {
        Arrays.sort(a);
    }

    public static void sort(int[] a, int start, int length) {
        Arrays.sort(a, start, start + length);
    }

    public static void sort(long[] a, int start, int length) {
        Arrays.sort(a, start, start + length);
    }

    /** Sorts length long keys from start and moves each key's companion int with it. */
    public static void sortPairs(long[] keys, int[] companions, int start, int length) {
        Integer[] order = new Integer[length];
        for (int i = 0; i < length; i++)
            order[i] = Integer.valueOf(start + i);
        Arrays.sort(order, (x, y) -> Long.compare(keys[x.intValue()], keys[y.intValue()]));
        long[] sortedKeys = new long[length];
        int[] sortedCompanions = new int[length];
        for (int i = 0; i < length; i++) {
            sortedKeys[i] = keys[order[i].intValue()];
            sortedCompanions[i] = companions[order[i].intValue()];
        }
        System.arraycopy(sortedKeys, 0, keys, start, length);
        System.arraycopy(sortedCompanions, 0, companions, start, length);
    }

    /**
     * Sorts length byte keys from start (compareKeys order, the collation unused for bytes) and
     * moves each key's companion int with it.
     */
    public static void sort(byte[][] keys, int[] companions, int start, int length, String collate) {
        Integer[] order = new Integer[length];
        for (int i = 0; i < length; i++)
            order[i] = Integer.valueOf(start + i);
        Arrays.sort(order, (x, y) -> compareKeys(keys[x.intValue()], keys[y.intValue()]));
        byte[][] sortedKeys = new byte[length][];
        int[] sortedCompanions = new int[length];
        for (int i = 0; i < length; i++) {
            sortedKeys[i] = keys[order[i].intValue()];
            sortedCompanions[i] = companions[order[i].intValue()];
        }
        System.arraycopy(sortedKeys, 0, keys, start, length);
        System.arraycopy(sortedCompanions, 0, companions, start, length);
    }

    /** Sorts byte keys in compareKeys order (the collation unused for bytes). */
    public static void sort(byte[][] keys, String collate) {
        Arrays.sort(keys, ArrayOps::compareKeys);
    }

    /** Searches sorted byte keys as Arrays.binarySearch does: the index, or -(insertion point) - 1. */
    public static int binarySearch(byte[][] keys, int start, int length, byte[] key) {
        return Arrays.binarySearch(keys, start, start + length, key, ArrayOps::compareKeys);
    }

    public static void reverse(int[] a, int start, int length) {
        for (int i = start, j = start + length - 1; i < j; i++, j--) {
            int t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    // ------------------------------------------------------------------ copies and resizes

    /** A copy of A from START, LENGTH elements, in an array of CAPACITY elements. */
    public static int[] resize(int[] a, int start, int length, int capacity) {
        int[] r = new int[capacity];
        System.arraycopy(a, start, r, 0, Math.min(length, capacity));
        return r;
    }

    public static byte[] resize(byte[] a, int start, int length, int capacity) {
        byte[] r = new byte[capacity];
        System.arraycopy(a, start, r, 0, Math.min(length, capacity));
        return r;
    }

    /** The same for an array of any element type, given as an Object. */
    public static Object resize(Object a, int start, int length, int capacity) {
        Object r = java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), capacity);
        System.arraycopy(a, start, r, 0, Math.min(length, capacity));
        return r;
    }

    public static byte[] copyBytes(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static byte[] copy(byte[] a) {
        return copyBytes(a);
    }

    public static byte[] copyOf(byte[] a) {
        return copyBytes(a);
    }

    public static Object[] copyOf(Object[] a) {
        return a == null ? null : a.clone();
    }

    public static int[] copyOf(int[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    /** length elements of a from start on, as the callers pass them (RecordPageBuffer.readField: a field's offset and length). */
    public static int[] copyOfRange(int[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static boolean[] copyOfRange(boolean[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static byte[] copyOfRange(byte[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static long[] copyRange(long[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    /** A copy of length bytes of a from start, without the trailing pad bytes. */
    public static byte[] copyRange(byte[] a, int start, int length, byte pad) {
        while (length > 0 && a[start + length - 1] == pad)
            length--;
        return copyRange(a, start, length);
    }

    public static byte[] copyRange(byte[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static char[] copyRange(char[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static byte[] subArray(byte[] a, int start, int length) {
        return copyRange(a, start, length);
    }

    public static char[] subArray(char[] a, int start, int length) {
        return copyRange(a, start, length);
    }

    public static int[] subArray(int[] a, int start, int length) {
        return Arrays.copyOfRange(a, start, start + length);
    }

    public static byte[] subBytes(byte[] a, int start, int length) {
        return copyRange(a, start, length);
    }

    public static void copyBytes(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    public static void copyInto(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    /** Copies all of SRC into DST at OFFSET. */
    public static void copyInto(byte[] src, byte[] dst, int offset) {
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    /** Copies the first LENGTH bytes of SRC into DST at OFFSET. */
    public static void copyInto(byte[] src, byte[] dst, int offset, int length) {
        System.arraycopy(src, 0, dst, offset, length);
    }

    public static int[][] copy(int[][] a) {
        if (a == null)
            return null;
        int[][] r = new int[a.length][];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i] == null ? null : a[i].clone();
        return r;
    }

    public static int[] append(int[] a, int v) {
        int[] r = a == null ? new int[1] : Arrays.copyOf(a, a.length + 1);
        r[r.length - 1] = v;
        return r;
    }

    /** A copy of A with V added at the end, of A's element type. */
    public static Object[] append(Object[] a, Object v) {
        Object[] r = Arrays.copyOf(a, a.length + 1);
        r[a.length] = v;
        return r;
    }

    /** A copy of a without the element at index. */
    public static Object[] remove(Object[] a, int index) {
        Object[] r = new Object[a.length - 1];
        System.arraycopy(a, 0, r, 0, index);
        System.arraycopy(a, index + 1, r, index, a.length - index - 1);
        return r;
    }

    public static int[] remove(int[] a, int index) {
        int[] r = new int[a.length - 1];
        System.arraycopy(a, 0, r, 0, index);
        System.arraycopy(a, index + 1, r, index, a.length - index - 1);
        return r;
    }

    public static void clear(byte[] a, int start, int length) {
        Arrays.fill(a, start, start + length, (byte) 0);
    }

    // ------------------------------------------------------------------ text

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] a) {
        if (a == null)
            return "null";
        StringBuilder sb = new StringBuilder(a.length * 2);
        for (byte b : a)
            sb.append(HEX[(b >> 4) & 15]).append(HEX[b & 15]);
        return sb.toString();
    }

    public static String toHexString(byte[] a) {
        return toHex(a);
    }

    public static boolean equalsBytes(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static int compareChars(char[] a, char[] b) {
        return java.util.Arrays.compare(a, b);
    }

    public static int compareInts(int[] a, int[] b) {
        return java.util.Arrays.compare(a, b);
    }

    public static int compareShorts(short[] a, short[] b) {
        return java.util.Arrays.compare(a, b);
    }

    /** The bytes of the range without the pad bytes at its end. */
    public static byte[] readBinary(byte[] a, int offset, int length, byte pad) {
        int end = offset + length;
        while (end > offset && a[end - 1] == pad)
            end--;
        return java.util.Arrays.copyOfRange(a, offset, end);
    }

    public static byte[] readBytesRange(byte[] a, int offset, int length) {
        return java.util.Arrays.copyOfRange(a, offset, offset + length);
    }

    public static void fillBytes(byte[] a, int offset, int length, byte value) {
        java.util.Arrays.fill(a, offset, offset + length, value);
    }
}
