package com.valsalia.global;

/**
 * Copies parts of byte arrays.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    /** The length bytes of source from offset, as a new array. */
    public static byte[] subarray(byte[] source, int offset, int length) {
        byte[] part = new byte[length];
        System.arraycopy(source, offset, part, 0, length);
        return part;
    }

    public static byte[] copy(byte[] source, int offset, int length) {
        return subarray(source, offset, length);
    }

    /** Copies all of source into target at targetOffset. */
    public static void copy(byte[] source, byte[] target, int targetOffset) {
        System.arraycopy(source, 0, target, targetOffset, source.length);
    }

    public static void copy(byte[] source, int offset, byte[] target, int targetOffset, int length) {
        System.arraycopy(source, offset, target, targetOffset, length);
    }

    /** Compares the first length bytes of a with b from offset: 0 when equal, else the sign of the first difference. */
    public static int compare(byte[] a, byte[] b, int offset, int length) {
        for (int i = 0; i < length; i++) {
            int d = (a[i] & 0xff) - (b[offset + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
