package com.valsalia.time;

import java.math.BigDecimal;

/**
 * Reads a decimal number from its text, as a numeric field or a literal holds it, at a given
 * scale.
 */
public final class DecimalParser {

    private DecimalParser() {
    }

    /**
     * Blank text gives null; otherwise the number rounded half up to scale digits.
     */
    public static final BigDecimal parse(String text, int scale) {
        String t = text.trim();
        if (t.length() == 0) {
            return null;
        }
        return new BigDecimal(t).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }
}
