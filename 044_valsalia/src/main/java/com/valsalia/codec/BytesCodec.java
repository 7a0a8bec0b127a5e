package com.valsalia.codec;

import java.math.BigDecimal;

/**
 * The fixed-width decimal field of the text tables: a decimal is written as its plain digits right
 * aligned in the field.
 */
public class BytesCodec {

    private BytesCodec() {
    }

    /** The digits of value right aligned in width bytes, or null when they don't fit. */
    public static byte[] toBytes(BigDecimal value, int width) {
        String text = value.toPlainString();
        if (text.length() > width) {
            return null;
        }
        byte[] field = new byte[width];
        int pad = width - text.length();
        for (int i = 0; i < width; i++) {
            field[i] = i < pad ? (byte) ' ' : (byte) text.charAt(i - pad);
        }
        return field;
    }
}
