/*
 * Holds date, time, timestamp and decimal format patterns with a locale, starting from defaults
 * that loadProperties can overwrite from a Properties object. Date formatters are built lazily
 * from the patterns and cached in transient fields, and decimal symbols are created only when a
 * separator property is given. Since the caches are never cleared, loadProperties belongs before
 * the first getter call.
 */
package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

 public class FormatSettings {
  public Locale locale = null;
  public String[] dateFormats = new String[] {
      "yyyy-MM-dd"};
  public String[] timeFormats = new String[] {
      "HH:mm:ss"};
  public String[] timestampFormats = new String[] {
      "yyyy-MM-dd HH:mm:ss"};
  /**
   * Built on first request from the matching pattern array and locale; transient, so a
   * deserialized instance rebuilds them.
   */
  private transient com.dorlafen.global.DateFormatter[] dateFormatters;
  private transient com.dorlafen.global.DateFormatter[] timeFormatters;
  private transient com.dorlafen.global.DateFormatter[] timestampFormatters;
  /**
   * A single null slot by default, so loadProperties sizes decimalFormatSymbols to one entry
   * unless decimal patterns are given.
   */
  public String[] decimalFormats = new String[1];
  public DecimalFormatSymbols[] decimalFormatSymbols = null;
  /**
   * Joins several patterns in one property, so yyyy-MM-dd__or__dd.MM.yyyy yields two date
   * patterns.
   */
  public static final String SEPARATOR = "__or__";

  public com.dorlafen.global.DateFormatter[] getDateFormatters() {
    // Filled once per instance; later changes to dateFormats or locale do not reach an existing
    // cache.
    if (this.dateFormatters == null) {
      this.dateFormatters = new com.dorlafen.global.DateFormatter[this.dateFormats.
          length];
      for (int i = 0; i < this.dateFormats.length; i++) {
        this.dateFormatters[i] = com.dorlafen.global.FormatFactory.
            createFormat(this.dateFormats[i], locale);
      }
    }
    return this.dateFormatters;
  }

  public com.dorlafen.global.DateFormatter[] getTimeFormatters() {
    if (this.timeFormatters == null) {
      this.timeFormatters = new com.dorlafen.global.DateFormatter[this.timeFormats.
          length];
      for (int i = 0; i < this.timeFormats.length; i++) {
        this.timeFormatters[i] = com.dorlafen.global.FormatFactory.
            createFormat(this.timeFormats[i], locale);
      }
    }
    return this.timeFormatters;
  }

  public com.dorlafen.global.DateFormatter[] getTimestampFormatters() {
    if (this.timestampFormatters == null) {
      this.timestampFormatters = new com.dorlafen.global.DateFormatter[this.timestampFormats.
          length];
      for (int i = 0; i < this.timestampFormats.length; i++) {
        this.timestampFormatters[i] = com.dorlafen.global.FormatFactory.
            createFormat(this.timestampFormats[i], locale);
      }
    }
    return this.timestampFormatters;
  }

  public FormatSettings() {

  }

  /**
   * Shares the pattern arrays and DecimalFormatSymbols objects with the source instead of copying
   * them, so separator changes through one show in the other; formatter caches start empty.
   */
  public FormatSettings(FormatSettings c) {
    this.locale = c.locale;
    this.dateFormats = c.dateFormats;
    this.timeFormats = c.timeFormats;
    this.timestampFormats = c.timestampFormats;
    this.decimalFormats = c.decimalFormats;
    this.decimalFormatSymbols = c.decimalFormatSymbols;
  }

  public void loadProperties(Properties info) {
    String value = info.getProperty("locale");
    // Values shorter than two characters are ignored here and for the three date pattern
    // properties.
    if (value != null && value.length() > 1) {
      locale = com.dorlafen.global.StringConverter.readText(value);
    }
    String dateFormat = info.getProperty("dateFormat");
    if (dateFormat != null && dateFormat.length() > 1) {
      String[] formats = com.dorlafen.global.StringUtil.split(dateFormat,SEPARATOR);
      if (formats.length > 0) {
        this.dateFormats = formats;
        // An empty first pattern resets the whole list to the single default, dropping any later
        // patterns.
        if (dateFormats[0].length() == 0) {
          dateFormats = new String[] {"yyyy-MM-dd"};
        }
      }
    }
    String timeFormat = info.getProperty("timeFormat");
    if (timeFormat != null && timeFormat.length() > 1) {
      String[] formats = com.dorlafen.global.StringUtil.split(timeFormat,SEPARATOR);
      if (formats.length > 0) {
        this.timeFormats = formats;
        // Unlike the date case only the first entry is replaced, so later time patterns stay.
        if (this.timeFormats[0].length() == 0) {
          this.timeFormats[0] = "HH:mm:ss";
        }
      }
    }
    String timestampFormat = info.getProperty("timestampFormat");
    if (timestampFormat != null && timestampFormat.length() > 1) {
      String[] formats = com.dorlafen.global.StringUtil.split(timestampFormat,SEPARATOR);
      if (formats.length > 0) {
        this.timestampFormats = formats;
        if (this.timestampFormats[0].length() == 0) {
          this.timestampFormats[0] = "yyyy-MM-dd HH:mm:ss";
        }
      }
    }
    String str = info.getProperty("decimalFormat");
    // A single character is accepted here, unlike the date settings.
    if (str != null && str.length() > 0) {
      String[] formats = com.dorlafen.global.StringUtil.split(str,SEPARATOR);
      if (formats.length > 0) {
        this.decimalFormats = formats;
      }
    }
    // Sized only once, to the pattern count at that point; a later call with more decimal patterns
    // keeps the old length.
    if (decimalFormatSymbols == null) {
      decimalFormatSymbols = new DecimalFormatSymbols[decimalFormats.length];
    }
    String decimalSeparator = info.getProperty("decimalSeparator");
    // Only one-character values apply; missing symbols are created for the locale, or the default
    // locale when none is set, then every entry gets the separator.
    if (decimalSeparator != null && decimalSeparator.length() == 1) {
      for (int i = 0; i < decimalFormatSymbols.length; i++) {
        if (decimalFormatSymbols[i] == null) {
          if (locale == null) {
            decimalFormatSymbols[i] = new DecimalFormatSymbols();
          }
          else {
            decimalFormatSymbols[i] = new
                DecimalFormatSymbols(locale);
          }
        }
        decimalFormatSymbols[i].setDecimalSeparator(
            decimalSeparator.charAt(0));
      }
    }
    String groupingSeparator = info.getProperty("groupingSeparator");
    if (groupingSeparator != null && groupingSeparator.length() == 1) {
      for (int i = 0; i < this.decimalFormats.length; i++) {
      }
      // Same lazy creation as above, so either separator property fills every slot.
      for (int i = 0; i < decimalFormatSymbols.length; i++) {
        if (decimalFormatSymbols[i] == null) {
          if (locale == null) {
            decimalFormatSymbols[i] = new DecimalFormatSymbols();
          }
          else {
            decimalFormatSymbols[i] = new
                DecimalFormatSymbols(locale);
          }
        }
        decimalFormatSymbols[i].setGroupingSeparator(groupingSeparator.
            charAt(0));
      }
    }
  }

}
