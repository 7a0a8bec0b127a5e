package com.valsalia.support;

import java.sql.SQLException;

/**
 * The text shown for a failure: each exception's message, with the SQL state and vendor code of
 * every SQLException of the chain, one a line.
 */
public class ErrorFormatter {
  public static String format(Exception ex) {
    StringBuilder text = new StringBuilder();
    Throwable t = ex;
    while (t != null) {
      if (text.length() > 0)
        text.append('\n');
      text.append(t.getMessage() == null ? t.toString() : t.getMessage());
      if (t instanceof SQLException) {
        SQLException se = (SQLException) t;
        if (se.getSQLState() != null)
          text.append(" (SQLState ").append(se.getSQLState()).append(", code ").append(se.getErrorCode()).append(')');
        t = se.getNextException();
      } else {
        t = null;
      }
    }
    return text.toString();
  }
}
