package com.valsalia.util;

/**
 * Numbers read as other values, written from DbfConnection's memory-file reader, which holds a
 * date as its Julian day number.
 */
public final class NumberUtil {

  /** The Julian day number of 1970-01-01. */
  private static final long EPOCH_JULIAN_DAY = 2440588;

  private NumberUtil() {
  }

  /** The date of a Julian day number. */
  public static java.sql.Date toDate(long julianDay) {
    return java.sql.Date.valueOf(java.time.LocalDate.ofEpochDay(julianDay - EPOCH_JULIAN_DAY));
  }
}
