package com.valsalia.global;

/**
 * Array copying, resizing, comparing and searching.
 */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /**
     * Index of the first element equal to key, or -1.
     */
    public static int indexOf(Object[] array, Object key) {
        for (int i = 0; i < array.length; i++) {
            if (key == null ? array[i] == null : key.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A new array of newSize holding the size bytes of array from offset.
     */
    public static byte[] resize(byte[] array, int offset, int size, int newSize) {
        byte[] r = new byte[newSize];
        System.arraycopy(array, offset, r, 0, Math.min(size, newSize));
        return r;
    }

    public static void clear(byte[] array) {
        if (array != null) {
            java.util.Arrays.fill(array, (byte) 0);
        }
    }

    /**
     * Compares the bytes of a from offset with all of b: 0 when they match, otherwise the
     * difference of the first unequal bytes (unsigned), or of the lengths.
     */
    public static int compare(byte[] a, int offset, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (offset + i >= a.length) {
                return -1;
            }
            int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /**
     * Copies all of src into dest at offset.
     */
    public static void copyInto(byte[] src, byte[] dest, int offset) {
        System.arraycopy(src, 0, dest, offset, src.length);
    }

    public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int len) {
        System.arraycopy(src, srcPos, dest, destPos, len);
    }

    /**
     * A new int array of size elements holding len elements of array from start.
     */
    public static Object copyRange(int[] array, int start, int len, int size) {
        int[] r = new int[size];
        System.arraycopy(array, start, r, 0, Math.min(len, size));
        return r;
    }

    public static char[] subChars(char[] chars, int start, int end) {
        char[] r = new char[end - start];
        System.arraycopy(chars, start, r, 0, end - start);
        return r;
    }

    public static char[] cloneChars(char[] chars) {
        return (char[]) chars.clone();
    }

    /**
     * A copy of b, or null for null.
     */
    public static byte[] copyBytes(byte[] b) {
        return b == null ? null : (byte[]) b.clone();
    }

    /**
     * Compares a and b byte by byte (unsigned), then by length: negative, 0 or positive.
     */
    public static int compareBytes(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int d = (a[i] & 0xff) - (b[i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return a.length - b.length;
    }

    /**
     * A shallow copy of a, or null for null.
     */
    public static Object[] copyArray(Object[] a) {
        return a == null ? null : (Object[]) a.clone();
    }
}
