package com.dorlafen.global;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Array helpers of the engine: copying, growing and cutting arrays, byte and char comparison, and
 * the comparison of SQL values that sorting and searching use.
 */
public final class ArgumentUtil {
    private ArgumentUtil() {
    }

    // ---- growing and cutting ----

    /** A new array of the same component type with the element appended. */
    public static Object[] append(Object[] array, Object element) {
        Object[] n = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length + 1);
        System.arraycopy(array, 0, n, 0, array.length);
        n[array.length] = element;
        return n;
    }

    public static Object[] appendElement(Object[] array, Object element) {
        return append(array, element);
    }

    public static int[] append(int[] array, int element) {
        int[] n = new int[array == null ? 1 : array.length + 1];
        if (array != null) {
            System.arraycopy(array, 0, n, 0, array.length);
        }
        n[n.length - 1] = element;
        return n;
    }

    /** A new array holding the array's elements followed by the number. */
    public static Object[] expand(Object[] array, Number element) {
        return append(array, element);
    }

    /** A new array without the element at index. */
    public static Object[] removeAt(Object[] array, int index) {
        Object[] n = (Object[]) Array.newInstance(array.getClass().getComponentType(), array.length - 1);
        System.arraycopy(array, 0, n, 0, index);
        System.arraycopy(array, index + 1, n, index, array.length - index - 1);
        return n;
    }

    public static Object[] removeElement(Object[] array, int index) {
        return removeAt(array, index);
    }

    public static int[] removeAt(int[] array, int index) {
        int[] n = new int[array.length - 1];
        System.arraycopy(array, 0, n, 0, index);
        System.arraycopy(array, index + 1, n, index, array.length - index - 1);
        return n;
    }

    /** A new array of the given length holding the first elements of the array. */
    public static Object[] resize(Object[] array, int length) {
        return (Object[]) copyRange((Object) array, 0, Math.min(array.length, length), length);
    }

    public static Object[] truncate(Object[] array, int length) {
        return resize(array, length);
    }

    public static Object[] truncateArray(Object[] array, int length) {
        return resize(array, length);
    }

    /**
     * A new array of the source's component type and of the given length, holding count elements
     * of the source from index from.
     */
    public static Object copyRange(Object source, int from, int count, int length) {
        Object n = Array.newInstance(source.getClass().getComponentType(), length);
        System.arraycopy(source, from, n, 0, count);
        return n;
    }

    public static int[] copyRange(int[] source, int from, int count, int length) {
        return (int[]) copyRange((Object) source, from, count, length);
    }

    public static Object[] subArray(Object[] source, int from, int count, int length) {
        return (Object[]) copyRange((Object) source, from, count, length);
    }

    public static int[] subArray(int[] source, int from, int count) {
        return (int[]) copyRange((Object) source, from, count, count);
    }

    public static int[] truncateInts(int[] source, int from, int count) {
        return subArray(source, from, count);
    }

    public static boolean[] subFlags(boolean[] source, int from, int count) {
        return (boolean[]) copyRange((Object) source, from, count, count);
    }

    public static char[] subArray(char[] source, int from, int count) {
        return (char[]) copyRange((Object) source, from, count, count);
    }

    /** count bytes of the source from index from, as a new array. */
    public static byte[] subArray(byte[] source, int from, int count) {
        byte[] n = new byte[count];
        System.arraycopy(source, from, n, 0, count);
        return n;
    }

    public static byte[] subarray(byte[] source, int from, int count) {
        return subArray(source, from, count);
    }

    public static byte[] copyRange(byte[] source, int from, int count) {
        return subArray(source, from, count);
    }

    public static byte[] copyOfRange(byte[] source, int from, int count) {
        return subArray(source, from, count);
    }

    public static byte[] copyOf(byte[] source, int from, int count) {
        return subArray(source, from, count);
    }

    public static byte[] copyBytes(byte[] source, int from, int count) {
        return subArray(source, from, count);
    }

    /** A new array of the given length holding count bytes of the source from index from. */
    public static byte[] resizeBytes(byte[] source, int from, int count, int length) {
        byte[] n = new byte[length];
        System.arraycopy(source, from, n, 0, Math.min(count, length));
        return n;
    }

    /** count bytes from index from, with trailing pad bytes left out. */
    public static byte[] trimCopy(byte[] source, int from, int count, byte pad) {
        int end = from + count;
        while (end > from && source[end - 1] == pad) {
            end--;
        }
        return subArray(source, from, end - from);
    }

    /** The bytes from index from to the first pad byte (or count bytes) as a new array. */
    public static byte[] padTo(byte[] source, int from, int count, byte pad) {
        int end = from;
        while (end < from + count && source[end] != pad) {
            end++;
        }
        return subArray(source, from, end - from);
    }

    /** The array without its trailing pad bytes (the same array when there are none). */
    public static byte[] trimTrailing(byte[] bytes, byte pad) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == pad) {
            end--;
        }
        return end == bytes.length ? bytes : subArray(bytes, 0, end);
    }

    public static byte[] trimBytes(byte[] bytes, byte pad) {
        return trimTrailing(bytes, pad);
    }

    public static char[] trimChars(char[] chars, char pad) {
        int end = chars.length;
        while (end > 0 && chars[end - 1] == pad) {
            end--;
        }
        return end == chars.length ? chars : subArray(chars, 0, end);
    }

    // ---- copying ----

    public static Object[] copy(Object[] array) {
        return array == null ? null : array.clone();
    }

    public static Object[] copyArray(Object[] array) {
        return copy(array);
    }

    public static Object[] copyOf(Object[] array) {
        return copy(array);
    }

    public static Object[] copyRow(Object[] array) {
        return copy(array);
    }

    public static byte[] copy(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static byte[] copyBytes(byte[] array) {
        return copy(array);
    }

    public static byte[] copyOf(byte[] array) {
        return copy(array);
    }

    /** The array itself: the bytes are taken as they are. */
    public static byte[] wrap(byte[] array) {
        return array;
    }

    /** A copy of the outer array and of each inner array. */
    public static int[][] copy(int[][] array) {
        if (array == null) {
            return null;
        }
        int[][] n = new int[array.length][];
        for (int i = 0; i < n.length; i++) {
            n[i] = array[i] == null ? null : array[i].clone();
        }
        return n;
    }

    /** Copies the whole source into the target from index offset on. */
    public static void copy(byte[] source, byte[] target, int offset) {
        System.arraycopy(source, 0, target, offset, source.length);
    }

    public static void copyInto(byte[] source, byte[] target, int offset) {
        copy(source, target, offset);
    }

    /** Copies count bytes of the source into the target from index offset on. */
    public static void copyInto(byte[] source, byte[] target, int offset, int count) {
        copy(source, target, offset, count);
    }

    public static void copyAll(byte[] source, byte[] target, int offset) {
        copy(source, target, offset);
    }

    /** Copies count bytes of the source into the target from index offset on. */
    public static void copy(byte[] source, byte[] target, int offset, int count) {
        System.arraycopy(source, 0, target, offset, count);
    }

    public static void copyRange(byte[] source, byte[] target, int offset, int count) {
        copy(source, target, offset, count);
    }

    public static void copy(byte[] source, int from, byte[] target, int offset, int count) {
        System.arraycopy(source, from, target, offset, count);
    }

    public static void arraycopy(byte[] source, int from, byte[] target, int offset, int count) {
        System.arraycopy(source, from, target, offset, count);
    }

    public static void fill(byte[] bytes, int from, int count, byte value) {
        Arrays.fill(bytes, from, from + count, value);
    }

    public static void fillRange(byte[] bytes, int from, int count, byte value) {
        fill(bytes, from, count, value);
    }

    public static void fillBytes(byte[] bytes, byte value) {
        Arrays.fill(bytes, value);
    }

    // ---- searching ----

    /** Index of the element (equal, or the same object when identity is set), or -1. */
    public static int indexOf(Object[] array, Object element, boolean identity) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == element || !identity && element != null && element.equals(array[i])) {
                return i;
            }
        }
        if (identity) {
            for (int i = 0; i < array.length; i++) {
                if (element != null && element.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Index of the string, compared without case, or -1. */
    public static int indexOf(String[] array, String element) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? element == null : array[i].equalsIgnoreCase(element)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(byte[] bytes, byte b) {
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == b) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the pattern within count bytes of data from index from, or -1. */
    public static int indexOf(byte[] data, int from, int count, byte[] pattern) {
        int end = from + count - pattern.length;
        outer: for (int i = from; i <= end; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Index of the value among the elements from index from to index to (exclusive), or -1. */
    public static int indexOf(int[] array, int from, int to, int value) {
        for (int i = from; i < to; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Binary search of a sorted range of longs: the index, or -(insertion point + 1). */
    public static int binarySearch(long[] a, int from, int to, long key) {
        return java.util.Arrays.binarySearch(a, from, to, key);
    }

    /** Binary search of a sorted range: the index, or -(insertion point + 1). */
    public static int search(Object[] array, int from, int to, Object key, String encoding) throws SQLException {
        int lo = from, hi = to - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(array[mid], key, encoding);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

    public static int searchArray(Object[] sorted, Object key, String encoding) throws SQLException {
        return search(sorted, 0, sorted.length, key, encoding);
    }

    /** Binary search of a sorted range of the store: the index, or -(insertion point + 1). */
    public static int search(ValueStore store, int from, int to, Object key, String encoding) throws SQLException {
        int lo = from, hi = to - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(store.get(mid), key, encoding);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

    /** Binary search of the store's sorted values. */
    public static int searchStore(ValueStore store, Object key, String encoding) throws SQLException {
        int lo = 0, hi = store.size() - 1;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            int c = compare(store.get(mid), key, encoding);
            if (c < 0) {
                lo = mid + 1;
            } else if (c > 0) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        return -(lo + 1);
    }

    // ---- sorting ----

    public static void sort(int[] array) {
        Arrays.sort(array);
    }

    /** Sorts each row. */
    public static void sortRows(int[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            Arrays.sort(rows[i]);
        }
    }

    /** Replaces each old position in keys by its new one, rank[key]. */
    public static void remap(int[] keys, int[] rank) {
        for (int i = 0; i < keys.length; i++) {
            keys[i] = rank[keys[i]];
        }
    }

    /** remap on each row. */
    public static void remapRows(int[][] rows, int[] rank) {
        for (int i = 0; i < rows.length; i++) {
            remap(rows[i], rank);
        }
    }

    /** Sorts count elements from index from. */
    public static void sortRange(int[] array, int from, int count) {
        Arrays.sort(array, from, from + count);
    }

    /** Sorts a range of values and carries the positions along. */
    public static void sort(long[] values, int[] positions, int from, int to) {
        for (int i = from + 1; i < to; i++) {
            long v = values[i];
            int p = positions[i];
            int j = i - 1;
            while (j >= from && values[j] > v) {
                values[j + 1] = values[j];
                positions[j + 1] = positions[j];
                j--;
            }
            values[j + 1] = v;
            positions[j + 1] = p;
        }
    }

    /** Sorts a range of SQL values and carries the positions along. */
    public static void sort(Object[] values, int[] positions, int from, int to, final String encoding) throws SQLException {
        Integer[] order = new Integer[to - from];
        for (int i = 0; i < order.length; i++) {
            order[i] = Integer.valueOf(from + i);
        }
        final Object[] v = values;
        final SQLException[] failure = new SQLException[1];
        Arrays.sort(order, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                try {
                    return ArgumentUtil.compare(v[((Integer) a).intValue()], v[((Integer) b).intValue()], encoding);
                } catch (SQLException e) {
                    failure[0] = e;
                    return 0;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        Object[] sv = new Object[order.length];
        int[] sp = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            sv[i] = values[order[i].intValue()];
            sp[i] = positions[order[i].intValue()];
        }
        System.arraycopy(sv, 0, values, from, sv.length);
        System.arraycopy(sp, 0, positions, from, sp.length);
    }

    /** Sorts byte keys as unsigned bytes. */
    public static void sortKeys(byte[][] keys, String encoding) {
        Arrays.sort(keys, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                return compareBytes((byte[]) a, (byte[]) b);
            }
        });
    }

    // ---- comparing ----

    /** Compares bytes as unsigned values; a shorter array that is a prefix comes first. */
    public static int compare(byte[] b1, int off1, int len1, byte[] b2, int off2, int len2) {
        int n = Math.min(len1, len2);
        for (int i = 0; i < n; i++) {
            int c = (b1[off1 + i] & 0xff) - (b2[off2 + i] & 0xff);
            if (c != 0) {
                return c;
            }
        }
        return len1 - len2;
    }

    public static int compareBytes(byte[] b1, byte[] b2) {
        return compare(b1, 0, b1.length, b2, 0, b2.length);
    }

    /** Compares len bytes of data at offset with the whole key. */
    public static int compare(byte[] data, int offset, int len, byte[] key) {
        return compare(data, offset, len, key, 0, key.length);
    }

    public static int compareBytes(byte[] data, int offset, int len, byte[] key) {
        return compare(data, offset, len, key);
    }

    /** Compares the key with length bytes of data at start. */
    public static int compare(byte[] key, byte[] data, int start, int length) {
        return compare(key, 0, key.length, data, start, length);
    }

    /** Compares the prefix with as many bytes of data from offset on. */
    public static int compareBytes(byte[] prefix, int offset, byte[] data) {
        return compare(prefix, 0, prefix.length, data, offset, Math.min(prefix.length, data.length - offset));
    }

    public static boolean bytesEqual(byte[] b1, byte[] b2) {
        return Arrays.equals(b1, b2);
    }

    public static int compareChars(char[] c1, char[] c2) {
        int n = Math.min(c1.length, c2.length);
        for (int i = 0; i < n; i++) {
            if (c1[i] != c2[i]) {
                return c1[i] - c2[i];
            }
        }
        return c1.length - c2.length;
    }

    /**
     * Compares two SQL values: null first, numbers by value, texts (and char arrays) by their
     * characters, byte arrays as unsigned bytes, dates by time, booleans false first, arrays element
     * by element, other comparable values by compareTo. The encoding names the collation of the
     * caller; texts compare by their characters under every collation.
     */
    public static int compare(Object a, Object b, Object encoding) throws SQLException {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (isNonFinite(a) || isNonFinite(b)) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return toBigDecimal((Number) a).compareTo(toBigDecimal((Number) b));
        }
        if (a instanceof char[]) {
            a = new String((char[]) a);
        }
        if (b instanceof char[]) {
            b = new String((char[]) b);
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return compareBytes((byte[]) a, (byte[]) b);
        }
        if (a instanceof java.util.Date && b instanceof java.util.Date) {
            long x = ((java.util.Date) a).getTime(), y = ((java.util.Date) b).getTime();
            return x < y ? -1 : x == y ? 0 : 1;
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return ((Boolean) a).booleanValue() == ((Boolean) b).booleanValue() ? 0 : ((Boolean) a).booleanValue() ? 1 : -1;
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a, y = (Object[]) b;
            int n = Math.min(x.length, y.length);
            for (int i = 0; i < n; i++) {
                int c = compare(x[i], y[i], encoding);
                if (c != 0) {
                    return c;
                }
            }
            return x.length - y.length;
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return toBigDecimal(a).compareTo(toBigDecimal(b));
            } catch (NumberFormatException e) {
                // not both numbers: compared as texts below
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal toBigDecimal(Object n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        if (n instanceof BigInteger) {
            return new BigDecimal((BigInteger) n);
        }
        if (n instanceof Double || n instanceof Float) {
            return new BigDecimal(((Number) n).doubleValue());
        }
        if (n instanceof Number) {
            return BigDecimal.valueOf(((Number) n).longValue());
        }
        return new BigDecimal(n.toString().trim());
    }

    private static boolean isNonFinite(Object n) {
        if (!(n instanceof Double || n instanceof Float)) {
            return false;
        }
        double d = ((Number) n).doubleValue();
        return Double.isNaN(d) || Double.isInfinite(d);
    }

    // ---- keys and texts ----

    /** A key that equals another key of the same bytes (byte arrays compare by identity). */
    public static Object toKey(byte[] bytes) {
        return java.nio.ByteBuffer.wrap(bytes.clone());
    }

    /** A copy of a row, which the cursor that gave it goes on to reuse. */
    public static Object[] toKey(Object[] row) {
        return row.clone();
    }

    /** The bytes as text, one character a byte. */
    public static String bytesToValue(byte[] bytes, int start, int len) {
        return new String(bytes, start, len, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
