package com.dorlafen.global;

import java.math.BigDecimal;

/**
 * A decimal number as the family's values keep it.
 */
public class DecimalValue extends BigDecimal {
  private static final long serialVersionUID = 1L;

  public DecimalValue(String text) {
    super(text);
  }
}
