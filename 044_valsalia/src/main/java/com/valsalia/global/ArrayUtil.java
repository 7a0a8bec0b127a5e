package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Array copies, searches, sorts and comparisons. Bytes compare unsigned; a range is given as
 * offset and length unless its parameter says end.
 */
public final class ArrayUtil {
    private ArrayUtil() {
    }

    // ---- comparisons

    public static final int compare(byte[] left, byte[] right) {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        return compareRange(left, 0, left.length, right, 0, right.length);
    }

    public static final int compareArrays(byte[] left, byte[] right) {
        return compare(left, right);
    }

    /** Compares data with other[offset, offset + length). */
    public static final int compareArrayRange(byte[] data, byte[] other, int offset, int length) {
        return compareRange(data, 0, data.length, other, offset, length);
    }

    /** Compares the bytes of buffer from offset, over pattern's length, with pattern. */
    public static final int compare(byte[] buffer, int offset, byte[] pattern) {
        if (buffer.length - offset < pattern.length) {
            return compareRange(buffer, offset, buffer.length - offset, pattern, 0, pattern.length);
        }
        return compareRange(buffer, offset, pattern.length, pattern, 0, pattern.length);
    }

    public static final int compareAt(byte[] buffer, int offset, byte[] pattern) {
        return compare(buffer, offset, pattern);
    }

    /** Compares key[offset, offset + length) with other. */
    public static final int compareBytes(byte[] key, int offset, int length, byte[] other) {
        return compareRange(key, offset, length, other, 0, other.length);
    }

    /**
     * Compares value[offset, offset + length) with key[0, length) as index keys: 0 when equal,
     * else the difference of the first unequal bytes.
     */
    public static final int compareKey(byte[] value, int offset, int length, byte[] key) {
        return compareRange(value, offset, length, key, 0, Math.min(length, key.length));
    }

    public static final int compareKey(byte[] key, int keyOffset, int length, byte[] value, int valueOffset) {
        return compareRange(key, keyOffset, length, value, valueOffset, length);
    }

    private static int compareRange(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            int c = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (c != 0) {
                return c;
            }
        }
        return aLen - bLen;
    }

    public static final int compareChars(char[] left, char[] right) {
        return compareChars(left, 0, left.length, right);
    }

    /** Compares chars[offset, end) with other. */
    public static final int compareChars(char[] chars, int offset, int end, char[] other) {
        int len = end - offset;
        int n = Math.min(len, other.length);
        for (int i = 0; i < n; i++) {
            int c = chars[offset + i] - other[i];
            if (c != 0) {
                return c;
            }
        }
        return len - other.length;
    }

    /**
     * Compares two column values: null first, numbers by value, dates by time, byte arrays
     * unsigned, and text by the collation of the codeset's locale when one is named (ignoring
     * case when it is "ignorecase"), else by char values.
     */
    public static final int compare(Object left, Object right, String codeset) throws SQLException {
        if (left == right) {
            return 0;
        }
        if (left == null) {
            return -1;
        }
        if (right == null) {
            return 1;
        }
        if (left instanceof Number && right instanceof Number) {
            if (left instanceof BigDecimal || right instanceof BigDecimal) {
                return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
            }
            if (isIntegral(left) && isIntegral(right)) {
                long l = ((Number) left).longValue();
                long r = ((Number) right).longValue();
                return l < r ? -1 : (l == r ? 0 : 1);
            }
            return Double.compare(((Number) left).doubleValue(), ((Number) right).doubleValue());
        }
        if (left instanceof java.util.Date && right instanceof java.util.Date) {
            long l = ((java.util.Date) left).getTime();
            long r = ((java.util.Date) right).getTime();
            return l < r ? -1 : (l == r ? 0 : 1);
        }
        if (left instanceof byte[] && right instanceof byte[]) {
            return compare((byte[]) left, (byte[]) right);
        }
        if (left instanceof Boolean && right instanceof Boolean) {
            boolean l = ((Boolean) left).booleanValue();
            return l == ((Boolean) right).booleanValue() ? 0 : (l ? 1 : -1);
        }
        String l = left.toString();
        String r = right.toString();
        if (codeset != null && codeset.length() > 0) {
            if (codeset.equalsIgnoreCase("ignorecase")) {
                return l.compareToIgnoreCase(r);
            }
            Collator collator = Collator.getInstance(new Locale(codeset));
            return collator.compare(l, r);
        }
        return l.compareTo(r);
    }

    // ---- searches

    public static final int indexOf(int[] array, int value) {
        return indexOf(array, 0, array.length, value);
    }

    /** The index of value in array[from, to), or -1. */
    public static final int indexOf(int[] array, int from, int to, int value) {
        for (int i = from; i < to; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public static final boolean contains(int[] array, int value) {
        return indexOf(array, value) >= 0;
    }

    public static final boolean contains(int[] array, int from, int to, int value) {
        return indexOf(array, from, to, value) >= 0;
    }

    /** The index of the first element equal to value, or -1. */
    public static final int indexOf(Object[] array, Object value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the row among rows[from, to) with the same bytes as value, or -1. */
    public static final int indexOf(byte[][] rows, int from, int to, Object value) {
        for (int i = from; i < to; i++) {
            if (value instanceof byte[] ? compare(rows[i], (byte[]) value) == 0
                    : (rows[i] == null && value == null)) {
                return i;
            }
        }
        return -1;
    }

    public static final int indexOf(byte[][] rows, int from, int to, byte[] value) {
        return indexOf(rows, from, to, (Object) value);
    }

    /** The position of pattern within bytes[offset, offset + length), or -1. */
    public static final int indexOf(byte[] bytes, int offset, int length, byte[] pattern) {
        int end = offset + length - pattern.length;
        outer:
        for (int i = offset; i <= end; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (bytes[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static final int binarySearch(int[] sorted, int value) {
        return Arrays.binarySearch(sorted, value);
    }

    public static final int binarySearch(int[] sorted, int from, int to, int value) {
        return Arrays.binarySearch(sorted, from, to, value);
    }

    /** Searches values sorted by sort(values, codeset). */
    public static final int binarySearch(Object[] sorted, Object value, final String codeset) {
        return Arrays.binarySearch(sorted, value, comparator(codeset));
    }

    // ---- sorts

    public static final void sort(int[] array) {
        Arrays.sort(array);
    }

    /** Sorts array[offset, offset + length). */
    public static final void sort(int[] array, int offset, int length) {
        Arrays.sort(array, offset, offset + length);
    }

    public static final void sortForSearch(int[] array, int offset, int length) {
        Arrays.sort(array, offset, offset + length);
    }

    /** Sorts rows of ints by their values in order. */
    public static final void sort(int[][] rows) {
        Arrays.sort(rows, new Comparator() {
            public int compare(Object a, Object b) {
                int[] l = (int[]) a;
                int[] r = (int[]) b;
                int n = Math.min(l.length, r.length);
                for (int i = 0; i < n; i++) {
                    if (l[i] != r[i]) {
                        return l[i] < r[i] ? -1 : 1;
                    }
                }
                return l.length - r.length;
            }
        });
    }

    public static final void sort(byte[][] rows) {
        sort(rows, 0, rows.length);
    }

    public static final void sort(byte[][] rows, int offset, int length) {
        Arrays.sort(rows, offset, offset + length, new Comparator() {
            public int compare(Object a, Object b) {
                return ArrayUtil.compare((byte[]) a, (byte[]) b);
            }
        });
    }

    /** Sorts values as compare(Object, Object, codeset) orders them. */
    public static final void sort(Object[] values, String codeset) {
        Arrays.sort(values, comparator(codeset));
    }

    /**
     * Sorts the rows rows[offset, offset + length), each an Object[], by the given columns, each
     * ascending, or descending where its flag is set.
     */
    public static final void sort(Object[] rows, int offset, int length, final int[] columns,
            final boolean[] descendings, final String codeset) {
        Arrays.sort(rows, offset, offset + length, new Comparator() {
            public int compare(Object a, Object b) {
                Object[] l = (Object[]) a;
                Object[] r = (Object[]) b;
                for (int i = 0; i < columns.length; i++) {
                    int c = compareValues(l[columns[i]], r[columns[i]], codeset);
                    if (c != 0) {
                        return descendings == null || !descendings[i] ? c : -c;
                    }
                }
                return 0;
            }
        });
    }

    /** Orders the values of an IN list so that they can be searched with binarySearch. */
    public static final void validate(Object[] values, String codeset) {
        if (values != null) {
            sort(values, codeset);
        }
    }

    private static Comparator comparator(final String codeset) {
        return new Comparator() {
            public int compare(Object a, Object b) {
                return compareValues(a, b, codeset);
            }
        };
    }

    /** compare for sorting, where a value that can't be compared is an error of the caller. */
    private static int compareValues(Object left, Object right, String codeset) {
        try {
            return compare(left, right, codeset);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private static boolean isIntegral(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short
                || value instanceof Byte;
    }

    // ---- copies

    public static final byte[] copy(byte[] bytes) {
        return bytes == null ? null : bytes.clone();
    }

    public static final byte[] copyOf(byte[] bytes) {
        return copy(bytes);
    }

    public static final char[] copyOf(char[] chars) {
        return chars == null ? null : chars.clone();
    }

    public static final Object[] copyOf(Object[] values) {
        return values == null ? null : values.clone();
    }

    public static final char[] copyOf(char[] chars, int length) {
        char[] result = new char[length];
        System.arraycopy(chars, 0, result, 0, Math.min(length, chars.length));
        return result;
    }

    public static final int[] copyOf(int[] array, int length) {
        int[] result = new int[length];
        System.arraycopy(array, 0, result, 0, Math.min(length, array.length));
        return result;
    }

    public static final byte[][] copyOf(byte[][] rows, int length) {
        byte[][] result = new byte[length][];
        System.arraycopy(rows, 0, result, 0, Math.min(length, rows.length));
        return result;
    }

    /** A new array of newLength with the first count ints of array. */
    public static final int[] copyOf(int[] array, int count, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(array, 0, result, 0, count);
        return result;
    }

    public static final int[] copyInts(int[] array, int count) {
        return copyOf(array, count);
    }

    public static final Object[] copyObjects(Object[] array, int count) {
        Object[] result = new Object[count];
        System.arraycopy(array, 0, result, 0, count);
        return result;
    }

    public static final void copy(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    public static final void copyBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    public static final void copyInto(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, srcOffset, dest, destOffset, length);
    }

    /** Copies all of src into dest at destOffset. */
    public static final void copyInto(byte[] src, byte[] dest, int destOffset) {
        System.arraycopy(src, 0, dest, destOffset, src.length);
    }

    /** Copies length bytes of src into dest at destOffset. */
    public static final void copyRange(byte[] src, byte[] dest, int destOffset, int length) {
        System.arraycopy(src, 0, dest, destOffset, length);
    }

    /** bytes[offset, offset + length) as a new array. */
    public static final byte[] subArray(byte[] bytes, int offset, int length) {
        byte[] result = new byte[length];
        System.arraycopy(bytes, offset, result, 0, length);
        return result;
    }

    public static final byte[] copyRange(byte[] bytes, int offset, int length) {
        return subArray(bytes, offset, length);
    }

    public static final byte[] copyOfRange(byte[] bytes, int offset, int length) {
        return subArray(bytes, offset, length);
    }

    public static final byte[] slice(byte[] bytes, int offset, int length) {
        return subArray(bytes, offset, length);
    }

    /** A new array of newLength holding array[start, start + count) at its front. */
    public static final Object[] copyRange(Object[] array, int start, int count, int newLength) {
        Object[] result = new Object[newLength];
        System.arraycopy(array, start, result, 0, count);
        return result;
    }

    public static final int[] copyRange(int[] array, int start, int count, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(array, start, result, 0, count);
        return result;
    }

    public static final boolean[] copyRange(boolean[] array, int start, int count, int newLength) {
        boolean[] result = new boolean[newLength];
        System.arraycopy(array, start, result, 0, count);
        return result;
    }

    public static final Object[] expand(Object[] array, int start, int count, int newLength) {
        return copyRange(array, start, count, newLength);
    }

    /** A new array of newLength starting with the first count ints of array. */
    public static final int[] expand(int[] array, int count, int newLength) {
        return copyOf(array, count, newLength);
    }

    public static final byte[] resize(byte[] bytes, int newLength) {
        byte[] result = new byte[newLength];
        System.arraycopy(bytes, 0, result, 0, Math.min(newLength, bytes.length));
        return result;
    }

    public static final int[] resize(int[] array, int newLength) {
        return copyOf(array, newLength);
    }

    /** A new array of newLength holding the first count elements; any array type. */
    public static final Object resize(Object array, int count, int newLength) {
        Object result = java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), newLength);
        System.arraycopy(array, 0, result, 0, count);
        return result;
    }

    public static final int[] resizeInts(int[] array, int count, int newLength) {
        return copyOf(array, count, newLength);
    }

    public static final Object[] resizeObjects(Object[] array, int start, int count, int newLength) {
        return copyRange(array, start, count, newLength);
    }

    public static final Object[] trimToSize(Object[] array, int count) {
        return copyObjects(array, count);
    }

    public static final Object[] truncate(Object[] array, int count) {
        return count == array.length ? array : copyObjects(array, count);
    }

    public static final byte[] truncate(byte[] bytes, int count) {
        return count == bytes.length ? bytes : subArray(bytes, 0, count);
    }

    public static final char[] truncate(char[] chars, int count) {
        return count == chars.length ? chars : copyOf(chars, count);
    }

    /** bytes[offset, offset + length) without the trailing pad bytes. */
    public static final byte[] trimTrailing(byte[] bytes, int offset, int length, byte pad) {
        int end = offset + length;
        while (end > offset && bytes[end - 1] == pad) {
            end--;
        }
        return subArray(bytes, offset, end - offset);
    }

    /** An index key as the value an expression is evaluated on: its bytes without the 0 pad. */
    public static final byte[] toValue(byte[] key, byte pad) {
        return trimTrailing(key, 0, key.length, pad);
    }

    /** A copy of an index key, to keep once the node buffer it was read into changes. */
    public static final byte[] toKey(byte[] key) {
        return copy(key);
    }

    /** The row ids of one combination of joined rows, copied out of the reused buffer. */
    public static final byte[][] concat(byte[][] ids) {
        return ids.clone();
    }

    public static final Object[] append(Object[] array, Object value) {
        Object[] result = copyRange(array == null ? new Object[0] : array, 0,
                array == null ? 0 : array.length, array == null ? 1 : array.length + 1);
        result[result.length - 1] = value;
        return result;
    }

    public static final int[] append(int[] array, int value) {
        int[] result = copyOf(array == null ? new int[0] : array, array == null ? 1 : array.length + 1);
        result[result.length - 1] = value;
        return result;
    }

    /** The array without its element at index. */
    public static final int[] removeAt(int[] array, int index) {
        int[] result = new int[array.length - 1];
        System.arraycopy(array, 0, result, 0, index);
        System.arraycopy(array, index + 1, result, index, array.length - index - 1);
        return result;
    }

    /** The array without its element at index, newLength long. */
    public static final int[] remove(int[] array, int index, int newLength) {
        int[] result = new int[newLength];
        System.arraycopy(array, 0, result, 0, Math.min(index, newLength));
        if (index + 1 < array.length) {
            System.arraycopy(array, index + 1, result, index, Math.min(array.length - index - 1, newLength - index));
        }
        return result;
    }

    // ---- clearing

    public static final void clear(boolean[] flags) {
        java.util.Arrays.fill(flags, false);
    }

    public static final void clear(byte[] bytes) {
        Arrays.fill(bytes, (byte) 0);
    }

    /** Zeroes bytes[offset, offset + length). */
    public static final void fill(byte[] bytes, int offset, int length) {
        Arrays.fill(bytes, offset, offset + length, (byte) 0);
    }

    public static final void clearRange(byte[] bytes, int offset, int length) {
        fill(bytes, offset, length);
    }

    /** Drops the references of the first count slots. */
    public static final void clear(Object[] array, int count) {
        Arrays.fill(array, 0, count, null);
    }

    public static final void clearObjects(Object[] array, int count) {
        clear(array, count);
    }

    /** Lets go of the rows a buffer holds. */
    public static final void free(Object[] rows) {
        if (rows != null) {
            Arrays.fill(rows, null);
        }
    }

    public static final String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(bytes[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
