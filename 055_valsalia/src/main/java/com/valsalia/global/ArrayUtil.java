package com.valsalia.global;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Array copies, resizes, searches and comparisons. Bytes compare unsigned.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    // ---- copies and resizes

    /** New array of newLength holding array[from, from + count). */
    public static int[] resize(int[] array, int from, int count, int newLength) {
        int[] r = new int[newLength];
        System.arraycopy(array, from, r, 0, Math.min(count, newLength));
        return r;
    }

    public static Object[] resize(Object[] array, int from, int count, int newLength) {
        Object[] r = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, r, 0, Math.min(count, newLength));
        return r;
    }

    public static byte[] grow(byte[] array, int from, int count, int newLength) {
        byte[] r = new byte[newLength];
        System.arraycopy(array, from, r, 0, Math.min(count, newLength));
        return r;
    }

    /** Copy of any array's [from, from + count) in a new array of newLength. */
    public static Object resizeArray(Object array, int from, int count, int newLength) {
        Object r = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, r, 0, Math.min(count, newLength));
        return r;
    }

    public static int[] copyRange(int[] array, int from, int count) {
        return resize(array, from, count, count);
    }

    public static byte[] copyRange(byte[] array, int from, int count) {
        return grow(array, from, count, count);
    }

    public static char[] copyChars(char[] array, int from, int count) {
        char[] r = new char[count];
        System.arraycopy(array, from, r, 0, count);
        return r;
    }

    public static byte[] copyOf(byte[] array) {
        return array == null ? null : array.clone();
    }

    public static Object[] copyOf(Object[] array) {
        return array == null ? null : array.clone();
    }

    public static char[] copyOf(char[] array) {
        return array.clone();
    }

    public static Object[] copyOf(Object[] array, int count) {
        return resize(array, 0, count, count);
    }

    public static void copyBytes(byte[] src, int srcPos, byte[] dst, int dstPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }

    /** Copies all of src into dst at dstPos. */
    public static void copyTo(byte[] src, byte[] dst, int dstPos) {
        System.arraycopy(src, 0, dst, dstPos, src.length);
    }

    /** The first count elements of data in a new Object array. */
    public static Object[] truncatedCopy(Object[] data, int count) {
        Object[] r = new Object[count];
        System.arraycopy(data, 0, r, 0, count);
        return r;
    }

    /** Copy of value[start, start + len) without its trailing pad bytes. */
    public static byte[] copyTrimmed(byte[] value, int start, int len, byte pad) {
        while (len > 0 && value[start + len - 1] == pad)
            len--;
        return copyRange(value, start, len);
    }

    public static void clear(byte[] array) {
        Arrays.fill(array, (byte) 0);
    }

    /** Drops the unused capacity of a list's backing array: nothing to do for an exact copy. */
    public static void trim(Object[] array) {
    }

    // ---- searches

    public static int indexOf(int[] array, int from, int count, int value) {
        for (int i = from, end = from + count; i < end; i++)
            if (array[i] == value)
                return i;
        return -1;
    }

    public static int indexOf(int[] array, int value) {
        return indexOf(array, 0, array.length, value);
    }

    public static boolean contains(int[] array, int from, int count, int value) {
        return indexOf(array, from, count, value) >= 0;
    }

    public static int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++)
            if (ValueConverter.valueEquals(array[i], value))
                return i;
        return -1;
    }

    public static int indexOfRange(Object[] array, int from, int count, Object value) {
        for (int i = from, end = from + count; i < end; i++)
            if (ValueConverter.valueEquals(array[i], value))
                return i;
        return -1;
    }

    /** Index of key in the sorted array[from, from + count), else -1 - the insertion point. */
    public static int binarySearch(int[] array, int from, int count, int key) {
        return Arrays.binarySearch(array, from, from + count, key);
    }

    /**
     * Index of key in array[from, from + count), kept in compare order, else -1 - the insertion
     * point; both are indexes of the whole array.
     */
    public static int binarySearch(Object[] array, int from, int count, Object key, String encode)
            throws SQLException {
        int low = from, high = from + count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(array[mid], key, encode);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    // ---- comparisons

    /** Compares unsigned bytes; a shorter array that is a prefix of the other is less. */
    public static int compareBytes(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++)
            if (a[i] != b[i])
                return (a[i] & 0xFF) - (b[i] & 0xFF);
        return a.length - b.length;
    }

    /** Compares aLen bytes of a at aOff with bLen bytes of b at bOff, unsigned; a shorter prefix is less. */
    public static int compareBytes(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++)
            if (a[aOff + i] != b[bOff + i])
                return (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
        return aLen - bLen;
    }

    /** Compares key with the key.length bytes of data at pos, unsigned. */
    public static int compareBytes(byte[] data, int pos, byte[] key) {
        for (int i = 0; i < key.length; i++)
            if (data[pos + i] != key[i])
                return (data[pos + i] & 0xFF) - (key[i] & 0xFF);
        return 0;
    }

    public static int compareAt(byte[] data, int pos, byte[] key) {
        return compareBytes(data, pos, key);
    }

    public static int compareChars(char[] a, char[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++)
            if (a[i] != b[i])
                return a[i] - b[i];
        return a.length - b.length;
    }

    /**
     * Compares two values of a column: null first, numbers by value, strings, character and byte
     * arrays, dates and other Comparable values by their own order.
     */
    public static int compare(Object a, Object b, String encode) throws SQLException {
        if (a == b)
            return 0;
        if (a == null)
            return -1;
        if (b == null)
            return 1;
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof BigDecimal || b instanceof BigDecimal)
                return ValueConverter.toBigDecimal(a, encode).compareTo(ValueConverter.toBigDecimal(b, encode));
            if (isIntegral(a) && isIntegral(b))
                return a instanceof BigInteger || b instanceof BigInteger
                        ? new BigInteger(a.toString()).compareTo(new BigInteger(b.toString()))
                        : Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof byte[] && b instanceof byte[])
            return compareBytes((byte[]) a, (byte[]) b);
        if (a instanceof char[] && b instanceof char[])
            return compareChars((char[]) a, (char[]) b);
        if (a instanceof java.util.Date && b instanceof java.util.Date)
            return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
        if (a instanceof Boolean && b instanceof Boolean)
            return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof String || b instanceof String || a instanceof char[] || b instanceof char[])
            return ValueConverter.asString(a, encode).compareTo(ValueConverter.asString(b, encode));
        if (a.getClass() == b.getClass() && a instanceof Comparable)
            return ((Comparable) a).compareTo(b);
        return ValueConverter.asString(a, encode).compareTo(ValueConverter.asString(b, encode));
    }

    private static boolean isIntegral(Object o) {
        return o instanceof Long || o instanceof Integer || o instanceof Short || o instanceof Byte
                || o instanceof BigInteger;
    }

    // ---- sorting

    public static void sort(int[] array, int from, int count) {
        Arrays.sort(array, from, from + count);
    }

    public static void sortAscending(int[] array, int from, int count) {
        Arrays.sort(array, from, from + count);
    }

    /** Sorts byte arrays, null first, then unsigned byte order. */
    public static void sortRange(byte[][] array, int from, int count) {
        Arrays.sort(array, from, from + count, (x, y) -> x == null ? (y == null ? 0 : -1) : y == null ? 1 : compareBytes(x, y));
    }

    /** Sorts the rows in [from, from + count) by the given columns; desc[i] reverses columns[i]. */
    public static void filterArray(int[][] rows, int from, int count, int[] columns, boolean[] desc) {
        Arrays.sort(rows, from, from + count, (x, y) -> {
            for (int i = 0; i < columns.length; i++) {
                int c = Integer.compare(x[columns[i]], y[columns[i]]);
                if (c != 0)
                    return desc[i] ? -c : c;
            }
            return 0;
        });
    }

    /**
     * Sorts rows (each an Object[]) in [from, from + count) by the given columns, compared as
     * values; desc[i] reverses columns[i].
     */
    public static void sort(Object[] rows, int from, int count, int[] columns, boolean[] desc, String encode)
            throws SQLException {
        SQLException[] failure = new SQLException[1];
        Comparator<Object> order = (x, y) -> {
            for (int i = 0; i < columns.length; i++) {
                try {
                    int c = compare(((Object[]) x)[columns[i]], ((Object[]) y)[columns[i]], encode);
                    if (c != 0)
                        return desc[i] ? -c : c;
                } catch (SQLException e) {
                    failure[0] = e;
                }
            }
            return 0;
        };
        Arrays.sort(rows, from, from + count, order);
        if (failure[0] != null)
            throw failure[0];
    }

    // ---- copies, fills and searches of index pages

    /** Copies src into dst at pos, at most len bytes; the rest of the len bytes become 0. */
    public static void copyFixed(byte[] src, byte[] dst, int pos, int len) {
        int n = Math.min(src.length, len);
        System.arraycopy(src, 0, dst, pos, n);
        Arrays.fill(dst, pos + n, pos + len, (byte) 0);
    }

    /** Sets len bytes from offset to 0. */
    public static void clearRange(byte[] array, int offset, int len) {
        Arrays.fill(array, offset, offset + len, (byte) 0);
    }

    /** Reverses the byte order of the len bytes at offset (little to big endian and back). */
    public static void convertRange(byte[] array, int offset, int len) {
        for (int i = offset, j = offset + len - 1; i < j; i++, j--) {
            byte b = array[i];
            array[i] = array[j];
            array[j] = b;
        }
    }

    /**
     * Compares the len bytes of data at pos with key, unsigned, over the shorter of the two; equal
     * bytes of unequal lengths give Integer.MAX_VALUE (data longer) or Integer.MIN_VALUE.
     */
    public static int compareRange(byte[] data, int pos, int len, byte[] key) {
        int n = Math.min(len, key.length);
        for (int i = 0; i < n; i++)
            if (data[pos + i] != key[i])
                return (data[pos + i] & 0xFF) - (key[i] & 0xFF);
        return len == key.length ? 0 : len > key.length ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }

    /** Compares key with the len bytes of buf at off, as compareRange does with the sides swapped. */
    public static int compareRange(byte[] key, byte[] buf, int off, int len) {
        int c = compareRange(buf, off, len, key);
        return c == Integer.MIN_VALUE ? Integer.MAX_VALUE : c == Integer.MAX_VALUE ? Integer.MIN_VALUE : -c;
    }

    /** Index of pattern in data[from, from + len), or -1. */
    public static int indexOfBytes(byte[] data, int from, int len, byte[] pattern) {
        outer:
        for (int i = from; i <= from + len - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static int compareSlot(byte[] data, int base, SlotTable node, int i, byte[] key, boolean descending) {
        int c = compareBytes(data, node.getSlotOffset(i) + base, key);
        return descending ? -c : c;
    }

    /**
     * Binary search of key among the count entries of a node whose key i starts at
     * node.getSlotOffset(i) + base in data: its index, else -1 - the insertion point.
     */
    public static int binarySearch(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, false, 0);
    }

    public static int binarySearchDescending(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, true, 0);
    }

    /** Where key goes among equal keys: after the last of them. */
    public static int insertPoint(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, false, 1);
    }

    public static int insertPointDescending(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, true, 1);
    }

    /** Where key goes in a unique index: before an equal key. */
    public static int uniqueInsertPoint(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, false, -1);
    }

    public static int uniqueInsertPointDescending(byte[] data, int base, int count, SlotTable node, byte[] key) {
        return slotSearch(data, base, count, node, key, true, -1);
    }

    /** bound 0: exact search; 1: first entry above key; -1: first entry not below key. */
    private static int slotSearch(byte[] data, int base, int count, SlotTable node, byte[] key, boolean desc, int bound) {
        int low = 0, high = count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compareSlot(data, base, node, mid, key, desc);
            if (c < 0 || (c == 0 && bound > 0))
                low = mid + 1;
            else if (c > 0 || bound < 0)
                high = mid - 1;
            else
                return mid;
        }
        return bound == 0 ? -(low + 1) : low;
    }

    /** First of count entries of entrySize bytes from offset whose key is not below key. */
    public static int lowerBoundEntries(byte[] data, int offset, int count, int entrySize, byte[] key) {
        return entrySearch(data, offset, count, entrySize, key, -1);
    }

    /** First of count entries whose key is above key. */
    public static int upperBoundEntries(byte[] data, int offset, int count, int entrySize, byte[] key) {
        return entrySearch(data, offset, count, entrySize, key, 1);
    }

    /** Index of the entry whose key equals key, else -1 - the insertion point. */
    public static int findEntry(byte[] data, int offset, int count, int entrySize, byte[] key) {
        return entrySearch(data, offset, count, entrySize, key, 0);
    }

    private static int entrySearch(byte[] data, int offset, int count, int entrySize, byte[] key, int bound) {
        int low = 0, high = count - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compareBytes(data, offset + mid * entrySize, key);
            if (c < 0 || (c == 0 && bound > 0))
                low = mid + 1;
            else if (c > 0 || bound < 0)
                high = mid - 1;
            else
                return mid;
        }
        return bound == 0 ? -(low + 1) : low;
    }

    /** The int a key holds, big endian. */
    public static int arrayToInt(byte[] key) {
        int v = 0;
        for (int i = 0; i < key.length && i < 4; i++)
            v = (v << 8) | (key[i] & 0xFF);
        return v;
    }

    public static char[] trimTrailing(char[] chars, char pad) {
        int n = chars.length;
        while (n > 0 && chars[n - 1] == pad)
            n--;
        return n == chars.length ? chars : copyChars(chars, 0, n);
    }

    /** Index of value in the array, kept in compare order; else -1 - the insertion point. */
    public static int search(Object[] array, Object value, String encode) throws SQLException {
        return binarySearch(array, 0, array.length, value, encode);
    }

    /** Sorts keys[from, from + count) in compare order, moving values[i] along with keys[i]. */
    public static void sortParallel(Object[] keys, Object[] values, int from, int count, String encode)
            throws SQLException {
        Object[][] pairs = new Object[count][];
        for (int i = 0; i < count; i++)
            pairs[i] = new Object[] {keys[from + i], values[from + i]};
        sort(pairs, 0, count, new int[] {0}, new boolean[] {false}, encode);
        for (int i = 0; i < count; i++) {
            keys[from + i] = pairs[i][0];
            values[from + i] = pairs[i][1];
        }
    }

    /** A copy of the array without element index. */
    public static int[] removeAt(int[] array, int index) {
        int[] r = new int[array.length - 1];
        System.arraycopy(array, 0, r, 0, index);
        System.arraycopy(array, index + 1, r, index, r.length - index);
        return r;
    }

    /** Puts the len ints from offset back in ascending order. */
    public static void shiftBlock(int[] array, int offset, int len) {
        Arrays.sort(array, offset, offset + len);
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        return sb.toString();
    }

    /** bytes without their trailing pad bytes (the same array when it has none). */
    public static byte[] trimTrailing(byte[] bytes, byte pad) {
        int n = bytes.length;
        while (n > 0 && bytes[n - 1] == pad)
            n--;
        return n == bytes.length ? bytes : copyRange(bytes, 0, n);
    }
}
