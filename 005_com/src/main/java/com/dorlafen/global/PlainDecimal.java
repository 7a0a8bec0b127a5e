/*
 * A BigDecimal subclass whose toString just defers to BigDecimal's formatting.
 */
package com.dorlafen.global;

import java.math.BigDecimal;

public class PlainDecimal extends BigDecimal {
  public PlainDecimal(double d) { super(d); }
  public PlainDecimal(String s) { super(s); }
  public String toString() { return super.toString(); }
}
