package com.valsalia.global;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

/**
 * Text helpers of the DBF files and index expressions.
 */
public final class StringUtil {

  private StringUtil() {
  }

  /** text with every occurrence of target replaced by replacement. */
  public static String replace(String text, String target, String replacement) {
    return text.replace(target, replacement);
  }

  public static long currentTime() {
    return System.currentTimeMillis();
  }

  /** The bytes as text in encoding; null encoding means the platform's. */
  public static String decode(byte[] bytes, String encoding) throws SQLException {
    if (encoding == null) return new String(bytes);
    try {
      return new String(bytes, encoding);
    } catch (UnsupportedEncodingException e) {
      throw SQLState.SQLException("Unsupported encoding: " + encoding, e, 139264);
    }
  }

  /**
   * The date as milliseconds of local wall-clock time since 1970-01-01 00:00, so that noon of a day
   * leaves 43,200,000 in the day (as the index key encoders take it); null gives 0.
   */
  public static long toMillis(java.util.Date date) {
    if (date == null) return 0L;
    long utc = date.getTime();
    return utc + java.util.TimeZone.getDefault().getOffset(utc);
  }
}
