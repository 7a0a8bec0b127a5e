/*
 * BigDecimal whose toString uses toPlainString, so values print without exponent notation.
 */
package com.dorlafen.global;

import java.math.BigDecimal;

public class PlainBigDecimal extends BigDecimal {

    public PlainBigDecimal(double value) {
        super(value);
    }

    public PlainBigDecimal(String value) {
        super(value);
    }

    public String toString() {
        return super.toPlainString() ;
    }

}
