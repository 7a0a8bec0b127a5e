package com.valsalia.global;

import java.lang.reflect.Array;

/**
 * Arrays grown by one element: each call returns a new array of the same element type.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /** a with e at its end; a null a gives an array of e's class holding only e. */
    public static Object[] append(Object[] a, Object e) {
        if (a == null) {
            Object[] r = (Object[]) Array.newInstance(e.getClass(), 1);
            r[0] = e;
            return r;
        }
        return insert(a, a.length, e);
    }

    /** a with e put at index, the elements from index on moved one place up. */
    public static Object[] insert(Object[] a, int index, Object e) {
        Object[] r = (Object[]) Array.newInstance(a.getClass().getComponentType(), a.length + 1);
        System.arraycopy(a, 0, r, 0, index);
        r[index] = e;
        System.arraycopy(a, index, r, index + 1, a.length - index);
        return r;
    }

    /** a with e at its end. */
    public static int[] append(int[] a, int e) {
        int[] r = new int[a.length + 1];
        System.arraycopy(a, 0, r, 0, a.length);
        r[a.length] = e;
        return r;
    }

    public static void fill(byte[] a, int offset, int length, byte b) {
        java.util.Arrays.fill(a, offset, offset + length, b);
    }

    /** Reverses the order of the bytes of the range. */
    public static void reverse(byte[] a, int offset, int length) {
        for (int i = offset, j = offset + length - 1; i < j; i++, j--) {
            byte t = a[i];
            a[i] = a[j];
            a[j] = t;
        }
    }

    /** Moves length bytes of a from one offset to another within a (the ranges may overlap). */
    public static void move(byte[] a, int from, int to, int length) {
        System.arraycopy(a, from, a, to, length);
    }

    public static byte[] copyRange(byte[] a, int offset, int length) {
        return java.util.Arrays.copyOfRange(a, offset, offset + length);
    }

    /** The index of the first e in a, or -1. */
    public static int indexOf(int[] a, int e) {
        for (int i = 0; i < a.length; i++)
            if (a[i] == e)
                return i;
        return -1;
    }

    /** The index of the first b in a from start up to (not including) end, or -1. */
    public static int indexOf(byte[] a, int start, int end, byte b) {
        for (int i = start; i < end; i++)
            if (a[i] == b)
                return i;
        return -1;
    }

    /** The index of the first c among the count chars of a from start, or -1. */
    public static int indexOfChar(char[] a, int start, int count, char c) {
        for (int i = start; i < start + count; i++)
            if (a[i] == c)
                return i;
        return -1;
    }

    /** The index where seq starts within the count chars of a from start, or -1. */
    public static int indexOfSequence(char[] a, int start, int count, char[] seq) {
        for (int i = start; i + seq.length <= start + count; i++) {
            int k = 0;
            while (k < seq.length && a[i + k] == seq[k])
                k++;
            if (k == seq.length)
                return i;
        }
        return -1;
    }

    /** Copies length bytes of src from srcOffset into dst at dstOffset. */
    public static void copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
    }

    /** Copies the first length bytes of src into dst at dstOffset. */
    public static void copy(byte[] src, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, 0, dst, dstOffset, length);
    }

    public static byte[] duplicate(byte[] a) {
        return a == null ? null : a.clone();
    }

    public static void fillZero(byte[] a, int offset, int length) {
        fill(a, offset, length, (byte) 0);
    }

    /**
     * Compares length bytes of a from offset with the key b, as unsigned bytes: below 0, 0 or
     * above 0 as the bytes of a sort before, with or after b; where one is a prefix of the other,
     * the shorter sorts first.
     */
    public static int compare(byte[] a, int offset, int length, byte[] b) {
        int n = Math.min(length, b.length);
        for (int i = 0; i < n; i++) {
            int d = (a[offset + i] & 0xff) - (b[i] & 0xff);
            if (d != 0)
                return d;
        }
        return length - b.length;
    }

    /** Sorts keys in the byte order compare gives. */
    public static void sort(byte[][] keys) {
        java.util.Arrays.sort(keys, (a, b) -> compare(a, 0, a.length, b));
    }
}
