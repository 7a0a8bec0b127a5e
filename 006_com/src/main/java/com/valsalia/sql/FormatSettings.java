/*
 * Holds the locale, the date, time and timestamp patterns, and the decimal settings used for text
 * conversion. Each getter builds its SimpleDateFormat on first call and reuses it after that, so a
 * pattern or locale changed later does not reach a formatter already built. load fills the fields
 * from Properties.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateFormats;
import com.dorlafen.global.Equality;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public class FormatSettings {

    public Locale locale = null;

    public String
        dateFormat = "yyyy-MM-dd",
        timeFormat = "HH:mm:ss",
        timestampFormat = "yyyy-MM-dd HH:mm:ss";

    private transient
        SimpleDateFormat
        dateFormatter,
        timeFormatter,
        timestampFormatter;

    public String decimalFormat = null;

    public DecimalFormatSymbols decimalSymbols = null;

    public SimpleDateFormat getDateFormat() {
        if (this.dateFormatter == null) {
            dateFormatter = DateFormats.newFormat(dateFormat, locale);
        }
        return dateFormatter;
    }

    public SimpleDateFormat getTimeFormat() {
        if (this.timeFormatter == null) {
            timeFormatter = DateFormats.newFormat(timeFormat, locale);
        }
        return timeFormatter;
    }

    public SimpleDateFormat getTimestampFormat() {
        if (this.timestampFormatter == null) {
            timestampFormatter = DateFormats.newFormat(timestampFormat, locale);
        }
        return timestampFormatter;
    }

    public FormatSettings() {
    }

    /**
     * Copies the settings but not the built formatters. decimalSymbols is the same object as in
     * src, so a separator set later by load on either copy shows in both.
     */
    public FormatSettings(FormatSettings src) {
        locale = src.locale;
        dateFormat = src.dateFormat;
        timeFormat = src.timeFormat;
        timestampFormat = src.timestampFormat;
        decimalFormat = src.decimalFormat;
        decimalSymbols = src.decimalSymbols;
    }

    /**
     * Locale and the three date patterns are taken only when longer than one character,
     * decimalFormat only when not empty, and each separator only when it is exactly one character.
     * Locale is read first, so symbols created here use the loaded locale.
     */
    public void load(Properties p) {
        String v = p.getProperty("locale");
        if (v != null && v.length() > 1) {
            locale = Equality.toLocale(v);
        }
        v = p.getProperty("dateFormat");
        if (v != null && v.length() > 1) {
            dateFormat = v;
        }
        v = p.getProperty("timeFormat");
        if (v != null && v.length() > 1) {
          timeFormat = v;
        }
        v = p.getProperty("timestampFormat");
        if (v != null && v.length() > 1) {
          timestampFormat = v;
        }
        v = p.getProperty("decimalFormat");
        if (v != null && v.length() > 0) {
          decimalFormat = v;
        }
        v = p.getProperty("decimalSeparator");
        if (v != null && v.length() == 1) {
          // Symbols are made on demand, from the default locale when no locale is set. A
          // decimalSeparator of "," with no locale gives default symbols with ',' as the decimal
          // separator.
          if (decimalSymbols == null) {
            if (locale == null) {
              decimalSymbols = new DecimalFormatSymbols();
            } else {
              decimalSymbols = new DecimalFormatSymbols(locale);
            }
          }
          decimalSymbols.setDecimalSeparator(v.charAt(0));
        }
        v = p.getProperty("groupingSeparator");
        if (v != null && v.length() == 1) {
          if (decimalSymbols == null) {
            if (locale == null) {
              decimalSymbols = new DecimalFormatSymbols();
            } else {
              decimalSymbols = new DecimalFormatSymbols(locale);
            }
          }
          decimalSymbols.setGroupingSeparator(v.charAt(0));
        }
    }
}
