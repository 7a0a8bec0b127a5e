package com.valsalia.paradox;

/**
 * Date keys of the DBF indexes: the Julian day number as an IEEE double. toBytes gives its bytes
 * most significant first; the index stores them reversed (least significant first), the order
 * compare reads.
 */
public final class KeyBytes {

    private KeyBytes() {
    }

    public static byte[] toBytes(long julianDay) {
        long bits = Double.doubleToLongBits((double) julianDay);
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) bits;
            bits >>>= 8;
        }
        return b;
    }

    /** Compares two stored date keys by their day numbers; other lengths compare as unsigned bytes. */
    public static int compare(byte[] a, int aOffset, int aLength, byte[] b, int bOffset, int bLength) {
        if (aLength == 8 && bLength == 8) {
            return Double.compare(read(a, aOffset), read(b, bOffset));
        }
        int n = Math.min(aLength, bLength);
        for (int i = 0; i < n; i++) {
            int d = (a[aOffset + i] & 0xff) - (b[bOffset + i] & 0xff);
            if (d != 0) {
                return d;
            }
        }
        return aLength - bLength;
    }

    private static double read(byte[] b, int off) {
        long bits = 0;
        for (int i = 7; i >= 0; i--) {
            bits = bits << 8 | (b[off + i] & 0xff);
        }
        return Double.longBitsToDouble(bits);
    }
}
