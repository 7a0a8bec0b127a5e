package com.valsalia.global;

/**
 * Copies, clears and compares byte arrays.
 */
public final class ByteArrayCopier {

    private ByteArrayCopier() {
    }

    /** Compares a from off with all of b, bytes unsigned; a shorter rest of a is less. */
    public static int compare(byte[] a, int off, byte[] b) {
        for (int i = 0; i < b.length; i++) {
            if (off + i >= a.length)
                return -1;
            int d = (a[off + i] & 0xFF) - (b[i] & 0xFF);
            if (d != 0)
                return d;
        }
        return 0;
    }

    /** A new array of the bytes of src from from up to (not including) to. */
    public static byte[] copyRange(byte[] src, int from, int to) {
        byte[] r = new byte[to - from];
        System.arraycopy(src, from, r, 0, r.length);
        return r;
    }

    /** The first length values of a, in a new array. */
    public static int[] truncate(int[] a, int length) {
        int[] r = new int[length];
        System.arraycopy(a, 0, r, 0, length);
        return r;
    }

    /** A new array of the len bytes of src from off. */
    public static byte[] copy(byte[] src, int off, int len) {
        return copyRange(src, off, off + len);
    }

    public static void copy(byte[] src, byte[] dst, int dstOff) {
        System.arraycopy(src, 0, dst, dstOff, src.length);
    }

    public static void copy(byte[] src, int srcOff, byte[] dst, int dstOff, int len) {
        System.arraycopy(src, srcOff, dst, dstOff, len);
    }

    public static void clear(byte[] b) {
        java.util.Arrays.fill(b, (byte) 0);
    }

    /** Compares two arrays byte by byte (unsigned); on a common prefix the shorter is less. */
    public static int compare(byte[] a, byte[] b) {
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            int d = (a[i] & 0xFF) - (b[i] & 0xFF);
            if (d != 0)
                return d;
        }
        return a.length - b.length;
    }

    /** Two lowercase hex digits per byte. */
    public static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b)
            sb.append(Character.forDigit((x >>> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        return sb.toString();
    }
}
