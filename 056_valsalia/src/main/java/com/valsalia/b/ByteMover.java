package com.valsalia.b;

import com.valsalia.global.CobolTables;

/**
 * Moves a field's raw bytes out of a record: trimmed of their padding, and turned from EBCDIC to
 * ASCII where the pad byte is the EBCDIC space (64).
 */
public final class ByteMover {

    private ByteMover() {
    }

    /** The bytes of the range; EBCDIC ones (pad 64) are turned to ASCII. */
    public static byte[] convert(byte[] bytes, int offset, int length, byte pad, int flags) {
        byte[] r = new byte[length];
        for (int i = 0; i < length; i++) {
            byte b = bytes[offset + i];
            r[i] = pad == 64 ? (byte) CobolTables.EBCDIC_TO_ASCII[b & 0xFF] : b;
        }
        return r;
    }

    /** The bytes of the range without the pad bytes at its end; null when all are padding. */
    public static byte[] trimPadding(byte[] bytes, int offset, int length, byte pad) {
        int end = offset + length;
        while (end > offset && bytes[end - 1] == pad)
            end--;
        return end == offset ? null : java.util.Arrays.copyOfRange(bytes, offset, end);
    }
}
