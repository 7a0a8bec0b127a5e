package com.dorlafen.global;

import java.util.Arrays;

/**
 * Array helpers of the Access file header and catalog; copies are PrimitiveArrays'.
 */
public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static void arrayCopy(byte[] source, int sourceOffset, byte[] target, int targetOffset, int length) {
        PrimitiveArrays.copy(source, sourceOffset, target, targetOffset, length);
    }

    public static byte[] copyOf(byte[] source) {
        return source.clone();
    }

    public static byte[] copyRange(byte[] source, int offset, int length) {
        return PrimitiveArrays.copyRange(source, offset, length);
    }

    /** length bytes at offset, in a new array of size bytes. */
    public static byte[] readBytes(byte[] source, int offset, int length, int size) {
        return PrimitiveArrays.resize(source, offset, length, size);
    }

    public static byte[] trimTrailing(byte[] bytes, byte pad) {
        return PrimitiveArrays.trimTrailingBytes(bytes, pad);
    }

    public static Object[] cloneArray(Object[] array) {
        return array.clone();
    }

    /** The first length elements of array, in a new array. */
    public static Object[] copyArray(Object[] array, int length) {
        return Arrays.copyOf(array, length);
    }

    /**
     * Compares expected with the length bytes of data at offset: 0 when equal, else the unsigned
     * difference of the first bytes that differ.
     */
    public static int regionEquals(byte[] expected, byte[] data, int offset, int length) {
        return Arrays.compareUnsigned(expected, 0, length, data, offset, offset + length);
    }

    /** Position of text in names, or -1. */
    public static int indexOfString(String[] names, String text) {
        return PrimitiveArrays.indexOf(names, text);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
