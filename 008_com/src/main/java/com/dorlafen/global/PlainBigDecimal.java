package com.dorlafen.global;

import java.math.BigDecimal;

/**
 * A BigDecimal whose text is always written out in full, never in exponent form.
 */
public class PlainBigDecimal extends BigDecimal {
    private static final long serialVersionUID = 1L;

    public PlainBigDecimal(String value) {
        super(value);
    }

    public PlainBigDecimal(double value) {
        super(value);
    }

    @Override
    public String toString() {
        return toPlainString();
    }
}
