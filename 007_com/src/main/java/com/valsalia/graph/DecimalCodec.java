package com.valsalia.graph;

/**
 * The index key form of a number: the eight bytes of its double, high byte first, so that the
 * keys of numbers of one sign sort as their bytes do. The callers set or invert the sign bit so
 * that negative numbers sort below positive ones.
 */
public final class DecimalCodec {

    private DecimalCodec() {
    }

    /** The eight bytes of value's double, high byte first. */
    public static byte[] toBytes(Number value) {
        long bits = Double.doubleToLongBits(value.doubleValue());
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            bytes[i] = (byte) bits;
            bits >>>= 8;
        }
        return bytes;
    }
}
