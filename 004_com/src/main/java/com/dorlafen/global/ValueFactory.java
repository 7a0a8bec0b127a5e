package com.dorlafen.global;

import java.sql.Timestamp;

/**
 * The value objects SerialBuffer reads back.
 */
public final class ValueFactory {
  private ValueFactory() {
  }

  public static Integer ofInt(int value) {
    return Integer.valueOf(value);
  }

  public static Long ofLong(long value) {
    return Long.valueOf(value);
  }

  public static Double ofDouble(double value) {
    return Double.valueOf(value);
  }

  public static java.sql.Date ofDate(long time) {
    return new java.sql.Date(time);
  }

  public static Timestamp ofTimestamp(long time) {
    return new Timestamp(time);
  }
}
