/*
 * Wraps a BigDecimal built from a double but reports the given double from doubleValue and the
 * given text from toString, while formatScaled rounds the exact double to scale with half-even, so
 * 2.5 at scale 0 gives "2" and 3.5 gives "4".
 */
package com.dorlafen.global;

import java.math.BigDecimal;

public class FixedDecimal extends BigDecimal {
    String text;
    double value;
    int scale;
    public FixedDecimal(double value, String text, int scale) {
        super(value);
        this.text    = text;
        this.value   = value;
        this.scale   = scale;
    }
    public double doubleValue() {
    	return value;
    }
    public String toString() {
        return text;
    }

    public String formatScaled() {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_EVEN).toString();
    }
}
