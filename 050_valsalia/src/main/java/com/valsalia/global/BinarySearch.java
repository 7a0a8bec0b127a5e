package com.valsalia.global;

import java.lang.reflect.Array;
import java.sql.SQLException;
import java.util.Arrays;

/** Searching, comparing and copying arrays. */
public final class BinarySearch {
    private BinarySearch() {
    }

    /**
     * Index of key in the sorted values[from, to), or -(insertion point) - 1 when it isn't
     * there.
     */
    public static int binarySearch(long[] values, int from, int to, long key) {
        return Arrays.binarySearch(values, from, to, key);
    }

    public static int search(long[] values, int from, int to, long key) {
        return binarySearch(values, from, to, key);
    }

    /** Index of name in names, or -1. */
    public static int search(String[] names, String name) {
        for (int i = 0; i < names.length; i++)
            if (names[i] == null ? name == null : names[i].equals(name))
                return i;
        return -1;
    }

    /** Compares bytes[offset, offset + len) with other[0, len), unsigned, as a byte string. */
    public static int compare(byte[] bytes, int offset, int len, byte[] other) {
        for (int i = 0; i < len; i++) {
            int c = (bytes[offset + i] & 0xFF) - (other[i] & 0xFF);
            if (c != 0)
                return c;
        }
        return 0;
    }

    /**
     * A new array of the same element type and of newLength, holding count elements of array
     * from index from on.
     */
    public static Object copyOf(Object array, int from, int count, int newLength) {
        Object result = Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, from, result, 0, Math.min(count, newLength));
        return result;
    }

    public static Object resize(Object array, int from, int count, int newLength) {
        return copyOf(array, from, count, newLength);
    }

    public static Object copyRange(Object array, int from, int count, int newLength) {
        return copyOf(array, from, count, newLength);
    }

    /** copyRange for an object array, typed as one (Expression's IN and BETWEEN lists). */
    public static Object[] copyRange(Object[] array, int from, int count, int newLength) {
        return (Object[]) copyOf(array, from, count, newLength);
    }

    /** copyRange for an int array, typed as one (DatabaseConnection's batch update counts). */
    public static int[] copyRange(int[] array, int from, int count, int newLength) {
        return (int[]) copyOf(array, from, count, newLength);
    }

    /** length bytes of bytes from offset on, as a new array. */
    public static byte[] copyRange(byte[] bytes, int offset, int length) {
        return Arrays.copyOfRange(bytes, offset, offset + length);
    }

    public static byte[] subArray(byte[] bytes, int offset, int length) {
        return copyRange(bytes, offset, length);
    }

    public static void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static void sort(int[] values) {
        Arrays.sort(values);
    }

    /** Sorts each of the arrays. */
    public static void sort(int[][] values) {
        for (int[] v : values)
            Arrays.sort(v);
    }

    /** Index of key in the sorted values, or -(insertion point) - 1 when it isn't there. */
    public static int search(int[] values, int key) {
        return Arrays.binarySearch(values, key);
    }

    /**
     * Renumbers values from to to - 1 by map (a value v becomes map[v]), as a join's fields are
     * put in another order; a negative value is a marker and stays.
     */
    public static void remap(int[] values, int from, int to, int[] map) {
        for (int i = from; i < to; i++)
            if (values[i] >= 0)
                values[i] = map[values[i]];
    }

    public static void remap(int[][] values, int[] map) {
        for (int[] v : values)
            remap(v, 0, v.length, map);
    }

    /**
     * Sorts entries from to from + count - 1 of keys (unsigned bytes as compareBytes orders them,
     * null first) and moves the entries of others along with theirs. The keys are encoded index
     * keys (in charset, as the callers hand it), so they are compared as bytes.
     */
    public static void sort(byte[][] keys, byte[][] others, int from, int count, String charset) {
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++)
            order[i] = from + i;
        Arrays.sort(order, (x, y) -> keys[x] == null ? (keys[y] == null ? 0 : -1)
                : keys[y] == null ? 1 : compareBytes(keys[x], keys[y]));
        byte[][] k = new byte[count][], o = new byte[count][];
        for (int i = 0; i < count; i++) {
            k[i] = keys[order[i]];
            o[i] = others[order[i]];
        }
        System.arraycopy(k, 0, keys, from, count);
        System.arraycopy(o, 0, others, from, count);
    }

    /**
     * Index of value in sorted, which is ordered as compare orders values in charset, or
     * -(insertion point) - 1 when no element equals it.
     */
    public static int search(Object[] sorted, Object value, String charset) throws SQLException {
        int low = 0, high = sorted.length - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(sorted[mid], value, charset);
            if (c < 0)
                low = mid + 1;
            else if (c > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    /** Compares two values as ObjectList orders them (null first, rows by column). */
    public static int compare(Object a, Object b, String charset) throws SQLException {
        return ObjectList.compare(a, b, charset);
    }

    /** A copy of the array; null stays null. */
    public static Object[] copy(Object[] values) {
        return values == null ? null : values.clone();
    }

    public static Object[] copyOf(Object[] values) {
        return copy(values);
    }

    public static byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static byte[] copyOf(byte[] bytes) {
        return copy(bytes);
    }

    public static byte[] copyBytes(byte[] bytes) {
        return copy(bytes);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** The bytes as upper-case hexadecimal digits, two a byte. */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes)
            sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
              .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        return sb.toString();
    }

    public static String toDisplayString(byte[] bytes) {
        return "0x" + toHexString(bytes);
    }

    /** The array without the element at index. */
    public static int[] remove(int[] values, int index) {
        int[] result = new int[values.length - 1];
        System.arraycopy(values, 0, result, 0, index);
        System.arraycopy(values, index + 1, result, index, values.length - index - 1);
        return result;
    }

    /** Index of value in values[from, to), or -1. */
    public static int indexOf(int[] values, int from, int to, int value) {
        for (int i = from; i < to; i++)
            if (values[i] == value)
                return i;
        return -1;
    }

    /** Index of the first element of values equal to value, or -1. */
    public static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++)
            if (value == null ? values[i] == null : value.equals(values[i]))
                return i;
        return -1;
    }

    /** Sorts count values from index from on. */
    public static void sort(int[] values, int from, int count) {
        Arrays.sort(values, from, from + count);
    }

    /** bytes without its trailing bytes b (the same array when it has none). */
    public static byte[] trimTrailingBytes(byte[] bytes, byte b) {
        int len = bytes.length;
        while (len > 0 && bytes[len - 1] == b)
            len--;
        return len == bytes.length ? bytes : Arrays.copyOf(bytes, len);
    }

    /** chars without its trailing chars c (the same array when it has none). */
    public static char[] trimTrailingChars(char[] chars, char c) {
        int len = chars.length;
        while (len > 0 && chars[len - 1] == c)
            len--;
        return len == chars.length ? chars : Arrays.copyOf(chars, len);
    }

    /** Index of key in bytes[from, to), -1 if it isn't there. */
    public static int indexOfBytes(byte[] bytes, int from, int to, byte[] key) {
        for (int i = from; i + key.length <= to; i++)
            if (compare(bytes, i, key.length, key) == 0)
                return i;
        return -1;
    }

    /**
     * Compares two byte strings, unsigned; where one is the start of the other, the longer one
     * is greater by Integer.MAX_VALUE (MIN_VALUE when b is longer).
     */
    public static int compareBytes(byte[] a, byte[] b) {
        int len = Math.min(a.length, b.length);
        int c = compare(a, 0, len, b);
        if (c != 0 || a.length == b.length)
            return c;
        return a.length > b.length ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }

    /**
     * Entry index of key among count fixed-length entries of data from entry from on, sorted by
     * their leading key.length bytes (unsigned), or -(insertion point) - 1 when no entry's key is
     * equal. search and searchAny give any equal entry, searchFirst the first of them.
     */
    public static int search(byte[] data, int from, int count, int entryLength, byte[] key) {
        return searchEntries(data, from, count, entryLength, key, false);
    }

    public static int searchAny(byte[] data, int from, int count, int entryLength, byte[] key) {
        return searchEntries(data, from, count, entryLength, key, false);
    }

    public static int searchFirst(byte[] data, int from, int count, int entryLength, byte[] key) {
        return searchEntries(data, from, count, entryLength, key, true);
    }

    private static int searchEntries(byte[] data, int from, int count, int entryLength, byte[] key, boolean first) {
        int low = from, high = from + count - 1, found = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int c = compare(data, mid * entryLength, key.length, key);
            if (c < 0) {
                low = mid + 1;
            } else if (c > 0 || first) {
                if (c == 0)
                    found = mid;
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return found >= 0 ? found : -low - 1;
    }

    /** Sets len bytes of bytes from offset to zero. */
    public static void clear(byte[] bytes, int offset, int len) {
        Arrays.fill(bytes, offset, offset + len, (byte) 0);
    }

    /** bytes[from, to) up to the first byte equal to end (an index tag name cut at its zero). */
    public static byte[] truncateAt(byte[] bytes, int from, int to, byte end) {
        int i = from;
        while (i < to && bytes[i] != end)
            i++;
        return Arrays.copyOfRange(bytes, from, i);
    }

    /** The first length values, as a new array. */
    public static Object[] truncate(Object[] values, int length) {
        return Arrays.copyOf(values, length);
    }

    /** values with value added at its end, as a new Object[] (null is taken as empty). */
    public static Object[] append(Object[] values, Object value) {
        int n = values == null ? 0 : values.length;
        Object[] result = new Object[n + 1];
        if (n > 0)
            System.arraycopy(values, 0, result, 0, n);
        result[n] = value;
        return result;
    }

    /** values with value added at its end, as a new array (null is taken as empty). */
    public static int[] appendIndex(int[] values, int value) {
        int n = values == null ? 0 : values.length;
        int[] result = values == null ? new int[1] : Arrays.copyOf(values, n + 1);
        result[n] = value;
        return result;
    }

    /**
     * Compares two char strings by char value; where one is the start of the other, the longer
     * one is greater by Integer.MAX_VALUE (MIN_VALUE when b is longer), as compareBytes does.
     */
    public static int compareChars(char[] a, char[] b) {
        int len = Math.min(a.length, b.length);
        for (int i = 0; i < len; i++) {
            if (a[i] != b[i])
                return a[i] - b[i];
        }
        if (a.length == b.length)
            return 0;
        return a.length > b.length ? Integer.MAX_VALUE : Integer.MIN_VALUE;
    }

    /** Whether value is one of values. */
    public static boolean contains(int[] values, int value) {
        return indexOf(values, 0, values.length, value) >= 0;
    }
}
