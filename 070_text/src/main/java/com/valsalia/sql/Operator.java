package com.valsalia.sql;

/**
 * How a search compares an index's keys with the keys it is given.
 */
public class Operator {
  public static final int EQUAL = 1;
  public static final int LESS = 2;
  public static final int LESS_OR_EQUAL = 3;
  public static final int GREATER = 4;
  public static final int GREATER_OR_EQUAL = 5;
  /** Between the first key and the second, both included. */
  public static final int BETWEEN = 6;

  private final int code;

  public Operator(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
