package com.valsalia.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

/**
 * An error as text to show: its stack trace, and for an SQLException the chained ones too.
 */
public final class ExceptionFormatter {
  private ExceptionFormatter() {
  }

  public static String format(Exception ex) {
    StringWriter text = new StringWriter();
    PrintWriter out = new PrintWriter(text);
    ex.printStackTrace(out);
    if (ex instanceof SQLException) {
      for (SQLException next = ((SQLException) ex).getNextException(); next != null; next = next.getNextException()) {
        next.printStackTrace(out);
      }
    }
    out.flush();
    return text.toString();
  }
}
