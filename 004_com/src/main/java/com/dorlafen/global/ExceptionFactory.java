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

  /** An SQLException for a failed file operation, with the IOException as its cause. */
  public static SQLException wrap(java.io.IOException e, int code) {
    SQLException se = create(e.getMessage(), code);
    se.initCause(e);
    return se;
  }

  /** An SQLException whose message is prefixed to the cause's, with the cause chained. */
  public static SQLException wrap(String message, SQLException cause) {
    return withCause(message + ": " + cause.getMessage(), cause);
  }

  /** An SQLException with message, the SQLSTATE and code of cause, and cause chained. */
  public static SQLException withCause(String message, SQLException cause) {
    SQLException se = new SQLException(message, cause.getSQLState(), cause.getErrorCode());
    se.initCause(cause);
    se.setNextException(cause);
    return se;
  }
}
