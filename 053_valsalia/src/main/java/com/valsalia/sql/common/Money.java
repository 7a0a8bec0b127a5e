package com.valsalia.sql.common;

import java.io.Serializable;

/**
 * A currency value (the driver's type 1112) held as a whole number of ten-thousandths, so 1.5 is
 * 15000, as the DBF currency fields and their index keys store it.
 */
public class Money implements Serializable {

  private final long value;

  public Money(long value) {
    this.value = value;
  }

  /** The amount in ten-thousandths. */
  public long getValue() {
    return value;
  }
}
