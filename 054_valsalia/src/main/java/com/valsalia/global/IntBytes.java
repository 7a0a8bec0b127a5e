package com.valsalia.global;

/**
 * A row number as the 4-byte row id the tables hand out, most significant byte first, so ids
 * compare byte by byte as their numbers do.
 */
public final class IntBytes {

    private IntBytes() {
    }

    public static byte[] fromInt(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int toInt(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
