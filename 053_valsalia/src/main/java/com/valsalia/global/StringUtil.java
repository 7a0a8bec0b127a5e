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
}
