package com.dorlafen.global;

/**
 * Floats stored as 4 bytes: decodeFloat reads the bytes high first, decodeFloatSwapped low first.
 */
public class FloatCodec {
    public static float decodeFloat(byte[] b, int off) {
        return Float.intBitsToFloat((b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8
                | (b[off + 3] & 0xff));
    }

    public static float decodeFloatSwapped(byte[] b, int off) {
        return Float.intBitsToFloat((b[off + 3] & 0xff) << 24 | (b[off + 2] & 0xff) << 16 | (b[off + 1] & 0xff) << 8
                | (b[off] & 0xff));
    }
}
