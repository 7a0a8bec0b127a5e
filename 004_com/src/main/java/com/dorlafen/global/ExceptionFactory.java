package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Makes the family's SQLExceptions. A code's hexadecimal digits are its SQLSTATE (see
 * ErrorCodes): 212992 is 0x34000, SQLSTATE "34000".
 */
public final class ExceptionFactory {
  private ExceptionFactory() {
  }

  public static String getSQLState(int code) {
    String hex = Integer.toHexString(code).toUpperCase();
    while (hex.length() < 5)
      hex = "0" + hex;
    return hex;
  }

  public static SQLException create(String message, int code) {
    return new SQLException(message, getSQLState(code), code);
  }
}
