package com.valsalia.graph;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Numbers and text kept in fixed-width byte slots: right-aligned and padded.
 */
public final class NumberText {
    private NumberText() {
    }

    /**
     * The decimal's digits right-aligned in length bytes, padded with spaces in front (or behind
     * when leftAlign); null when they don't fit.
     */
    public static byte[] encodeDecimal(BigDecimal value, int length, boolean leftAlign) {
        String text = value.toPlainString();
        if (text.length() > length) {
            return null;
        }
        byte[] slot = new byte[length];
        java.util.Arrays.fill(slot, (byte) ' ');
        int start = leftAlign ? 0 : length - text.length();
        for (int i = 0; i < text.length(); i++) {
            slot[start + i] = (byte) text.charAt(i);
        }
        return slot;
    }

    /** The bytes of a slot without the pad bytes that fill its end. */
    public static byte[] toText(byte[] data, int start, int length, byte pad, int flags) {
        int end = start + length;
        while (end > start && data[end - 1] == pad) {
            end--;
        }
        byte[] text = new byte[end - start];
        System.arraycopy(data, start, text, 0, text.length);
        return text;
    }

    /**
     * The number with scale decimals (as it is when scale is negative), right-aligned in width
     * characters padded with pad.
     */
    public static String format(Number value, int scale, int width, byte pad) {
        BigDecimal d = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
        if (scale >= 0) {
            d = d.setScale(scale, RoundingMode.HALF_UP);
        }
        StringBuilder sb = new StringBuilder(d.toPlainString());
        while (sb.length() < width) {
            sb.insert(0, (char) pad);
        }
        return sb.toString();
    }
}
