package com.valsalia.global;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date patterns given in the connection options.
 */
public final class DateFormats {
  private DateFormats() {
  }

  /** A strict format for the pattern, or null when there is no pattern. */
  public static SimpleDateFormat getFormat(String pattern, Locale locale) {
    if (pattern == null) {
      return null;
    }
    SimpleDateFormat format = locale == null ? new SimpleDateFormat(pattern) : new SimpleDateFormat(pattern, locale);
    format.setLenient(false);
    return format;
  }
}
