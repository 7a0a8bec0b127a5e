package com.valsalia.global;

/** The clock, as AbstractCursor seeds its cursor ids from it. */
public final class TimeUtil {

  private TimeUtil() {
  }

  /** The current time in milliseconds since 1970. */
  public static long now() {
    return System.currentTimeMillis();
  }
}
