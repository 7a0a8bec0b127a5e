package com.valsalia.codec;

import java.math.BigDecimal;

/** Fixed-width field bytes of the text tables' columns (DbColumn). */
public final class ArrayShifter {
    private ArrayShifter() {
    }

    /**
     * The field's bytes without the pad bytes that fill it at the end. Bit 1 of flags (the bytes
     * as they are) is handled by the caller.
     */
    public static byte[] decodeTrimmed(byte[] b, int offset, int length, byte pad, int flags) {
        int end = offset + length;
        while (end > offset && b[end - 1] == pad)
            end--;
        byte[] r = new byte[end - offset];
        System.arraycopy(b, offset, r, 0, r.length);
        return r;
    }

    /**
     * The decimal's digits right-aligned in a field of size bytes, padded with spaces, or with
     * zeros after the sign when zeroFill; null when they don't fit.
     */
    public static byte[] encodeDecimal(BigDecimal value, int size, boolean zeroFill) {
        String s = value.toPlainString();
        if (s.length() > size)
            return null;
        byte[] r = new byte[size];
        int pad = size - s.length();
        int i = 0;
        if (zeroFill && s.startsWith("-")) {
            r[i++] = '-';
            s = s.substring(1);
        }
        for (int k = 0; k < pad; k++)
            r[i++] = (byte) (zeroFill ? '0' : ' ');
        for (int k = 0; k < s.length(); k++)
            r[i++] = (byte) s.charAt(k);
        return r;
    }

    /** Moves length bytes of b from offset from to offset to, overlapping or not. */
    public static void move(byte[] b, int from, int to, int length) {
        System.arraycopy(b, from, b, to, length);
    }
}
