package com.valsalia.global;

/**
 * Integer and long index keys, high byte first so that byte order follows value order.
 */
public final class NumberBytes {
    private NumberBytes() {
    }

    public static byte[] fromInt(int value) {
        return BigEndianFormat.intToBytes(value);
    }

    public static byte[] fromLong(long value) {
        return BigEndianFormat.longToBytes(value);
    }
}
