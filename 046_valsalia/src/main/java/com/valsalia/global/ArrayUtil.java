package com.valsalia.global;

/**
 * Copies and compares the byte arrays that keys and masks are kept in.
 */
public class ArrayUtil {
    /** A copy of the array, or null for null. */
    public static byte[] copyBytes(byte[] b) {
        return b == null ? null : b.clone();
    }

    /** True when both are null, or both hold the same bytes. */
    public static boolean bytesEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
