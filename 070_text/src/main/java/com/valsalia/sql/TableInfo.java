package com.valsalia.sql;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

/**
 * How a connection's tables write dates and numbers as text. Each table starts from a copy of the
 * connection's settings.
 */
public class TableInfo {
  /** Patterns of SimpleDateFormat; null means the JDBC escape forms. */
  public String datePattern;
  public String timePattern;
  public String timestampPattern;
  /** A DecimalFormat pattern for numbers; null means plain decimal text. */
  public String numberPattern;
  /** The format numberPattern gives, in the locale's symbols. */
  public DecimalFormat numberStyle;
  public Locale locale;

  public TableInfo() {
  }

  public TableInfo(TableInfo other) {
    datePattern = other.datePattern;
    timePattern = other.timePattern;
    timestampPattern = other.timestampPattern;
    numberPattern = other.numberPattern;
    numberStyle = other.numberStyle;
    locale = other.locale;
  }

  /**
   * Reads the options dateFormat, timeFormat, timestampFormat, decimalFormat and locale (a
   * language tag such as de-DE).
   */
  public void parse(Properties properties) {
    String tag = properties.getProperty("locale");
    if (tag != null && tag.length() > 0) {
      locale = Locale.forLanguageTag(tag.replace('_', '-'));
    }
    datePattern = properties.getProperty("dateFormat", datePattern);
    timePattern = properties.getProperty("timeFormat", timePattern);
    timestampPattern = properties.getProperty("timestampFormat", timestampPattern);
    numberPattern = properties.getProperty("decimalFormat", numberPattern);
    if (numberPattern != null) {
      numberStyle = new DecimalFormat(numberPattern,
          DecimalFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale));
    }
  }
}
