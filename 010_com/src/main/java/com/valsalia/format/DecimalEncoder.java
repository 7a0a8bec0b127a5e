package com.valsalia.format;

import java.math.BigDecimal;

/**
 * The eight bytes of a numeric index key: the value as an IEEE 754 double, most significant byte
 * first. The DBF and page-file tags then turn the sign so that the bytes sort as the numbers do.
 */
public final class DecimalEncoder {
    private DecimalEncoder() {
    }

    public static byte[] encode(BigDecimal value) {
        long bits = Double.doubleToLongBits(value.doubleValue());
        byte[] b = new byte[8];
        for (int i = 7; i >= 0; i--) {
            b[i] = (byte) bits;
            bits >>>= 8;
        }
        return b;
    }
}
