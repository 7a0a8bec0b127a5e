package com.valsalia.binary;

import java.math.BigDecimal;

/**
 * The text form of a numeric value in a fixed-width field of a text table.
 */
public final class FieldCodec {
    private FieldCodec() {
    }

    /**
     * The digits of NUM as ASCII bytes, at most WIDTH of them; null when NUM doesn't fit. With
     * RIGHT_ALIGNED the bytes are WIDTH long, spaces first.
     */
    public static byte[] encodeDecimal(BigDecimal num, int width, boolean rightAligned) {
        if (num == null) {
            return null;
        }
        String text = num.toPlainString();
        if (text.length() > width) {
            return null;
        }
        if (rightAligned) {
            StringBuffer sb = new StringBuffer(width);
            for (int i = text.length(); i < width; i++) {
                sb.append(' ');
            }
            text = sb.append(text).toString();
        }
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return bytes;
    }
}
