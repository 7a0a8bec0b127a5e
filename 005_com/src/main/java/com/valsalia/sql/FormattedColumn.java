/*
 * Turns strings into numeric and date values, and values back into their column form, using
 * per-column parse formats built from an explicit pattern or from format settings. applyFormat
 * fills the formats for a SQL type. parseValue and formatValue then switch on the SQL type code
 * that count() returns, and when no formats were set they fall back to ValueConverter or DateUtils
 * defaults. copyFrom gives the copy its own clones of any date formats.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FormattedColumn extends com.dorlafen.sql.DbValue {
  /**
   * Parse formats: DecimalFormat[] for numeric types, SimpleDateFormat[] for date and time types.
   */
  private Object[] formats;

  public Object[] getFormats() {
    return formats;
  }

  public void copyFrom(com.dorlafen.sql.DbValue heavy) {
    super.copyFrom(heavy);
    if(heavy instanceof FormattedColumn) {
      FormattedColumn fb1=(FormattedColumn)heavy;
      // Only a SimpleDateFormat[] is copied here, each non-null element cloned because
      // SimpleDateFormat keeps mutable state such as its calendar; this method does not otherwise
      // touch formats.
      if(fb1.formats!=null&&fb1.formats instanceof SimpleDateFormat[]){
        SimpleDateFormat[] sds=(SimpleDateFormat[])fb1.formats;
        SimpleDateFormat[] copy=new SimpleDateFormat[sds.length];
        for(int x=0;x<sds.length;x++){
          SimpleDateFormat sd=sds[x];
          if(sd!=null){
            copy[x]=(SimpleDateFormat)sd.clone();
          }
        }
        formats=copy;
      }
    }
  }

  /**
   * Builds the parse formats for the given SQL type from the pattern, or from the settings when the pattern is null.
   */
  public static final void applyFormat(FormattedColumn fb1, int dataType, String pattern, FormatSettings formatSettings) throws SQLException {
    String[] inputFormat = null;
    // With no pattern, the format list comes from the settings for the type; other types leave it
    // null and reach the default branch below, so their formats stay unchanged.
    if (pattern == null) {
      switch (dataType) {
        case Types.NUMERIC:
        case Types.DECIMAL: {
          inputFormat = formatSettings.decimalFormats;
          break;
        }
        case Types.DATE: {
          inputFormat = formatSettings.dateFormats;
          break;
        }
        case Types.TIME: {
          inputFormat = formatSettings.timeFormats;
          break;
        }
        case Types.TIMESTAMP: {
          inputFormat = formatSettings.timestampFormats;
          break;
        }
        default:{
        }
      }
    } else {
      inputFormat = new String[] {pattern};
    }
    try {
      switch (dataType) {
        case Types.NUMERIC:
        case Types.DECIMAL: {
          // One DecimalFormat per pattern. Symbols are matched by index, and the first set fills
          // in when there are fewer symbol sets than patterns, e.g. 3 patterns with 1 symbol set
          // all use dfss[0].
          DecimalFormat[] dfs = new DecimalFormat[inputFormat.length];
          DecimalFormatSymbols[] dfss = formatSettings.decimalFormatSymbols;
          for (int i = 0; i < dfs.length; ++i) {
            DecimalFormatSymbols dfssi = null;
            if (dfss != null){
              if (i < dfss.length) {
                dfssi = dfss[i];
              } else { //uses the first decimal format symbol to initialzize the rest format object.
                dfssi = dfss[0];
              }
            }
            // A null pattern falls back to DecimalFormat's default pattern for the current locale.
            if (inputFormat[i] == null) {
              dfs[i] = new DecimalFormat();
              if (dfssi != null) {
                dfs[i].setDecimalFormatSymbols(dfssi);
              }
            } else {
              if (dfssi != null) {
                dfs[i] = new DecimalFormat(inputFormat[i], dfssi);
              } else {
                dfs[i] = new DecimalFormat(inputFormat[i]);
              }
            }
          }
          fb1.formats = dfs;
          break;
        }
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP: {
          // Precision becomes the longest pattern in bytes, e.g. "yyyy-MM-dd" (10) and "yyyy-MM-dd
          // HH:mm" (16) give 16.
          int precision = 0;
          SimpleDateFormat[] sdfs = new SimpleDateFormat[inputFormat.length];
          for (int i = 0; i < inputFormat.length; ++i) {
            sdfs[i] = DateUtils.createLocalizedFormat(inputFormat[i], formatSettings.locale);
            int l = inputFormat[i].getBytes().length;
            if (precision < l) {
              precision = l;
            }
          }
          fb1.setPrecision(precision);
          fb1.formats = sdfs;
          break;
        }
        default:
      }
    } catch (IllegalArgumentException iae) {
      // A malformed pattern makes the format constructors throw IllegalArgumentException, which
      // surfaces as a SQLException with code 270337.
      throw SqlErrors.createSqlExceptionFromCause(iae, 270337);
    }
  }

  /**
   * Without formats, numbers go through ValueConverter, using getRadix as the scale when it is not
   * negative, and dates through DateUtils.parseDate. With formats, the trimmed string is tried
   * against each format in order.
   */
  public static final Object parseValue(String strval, FormattedColumn t, String tz) throws SQLException {
    switch (t.count()) {
      case Types.NUMERIC:
      case Types.DECIMAL: {
        if (t.formats == null) {
          if (t.getRadix() >= 0) {
            return ValueConverter.toScaledBigDecimal(strval, t.getRadix(), tz);
          } else {
            return ValueConverter.toBigDecimal(strval, tz);
          }
        } else {
          strval = strval.trim();
          DecimalFormat[] dfs = (DecimalFormat[]) t.formats;
          for (int i = 0; i < dfs.length; ++i) {
            Number n;
            // DecimalFormat keeps internal state and is not synchronized, so each parse locks its
            // format object.
            synchronized (dfs[i]) {
              // Parsing from position 0 accepts a leading number and ignores the rest, e.g.
              // "12abc" yields 12; a null result moves on to the next format, and null is returned
              // once all of them fail.
              n = dfs[i].parse(strval, new ParsePosition(0));
              if (n == null) {
                continue;
              }
            }
            return n;
          }
          return null;
        }
      }
      case Types.DATE: {
        if (t.formats == null) {
          return DateUtils.parseDate(strval);
        } else {
          return DateUtils.convertDate(Types.DATE, strval, t.formats);
        }
      }
      case Types.TIME: {
        if (t.formats == null) {
          return DateUtils.parseDate(strval);
        } else {
          return DateUtils.convertDate(Types.TIME, strval, t.formats);
        }
      }
      case Types.TIMESTAMP: {
        if (t.formats == null) {
          return DateUtils.parseDate(strval);
        } else {
          return DateUtils.convertDate(Types.TIMESTAMP, strval, t.formats);
        }
      }
      // Any other SQL type code cannot be parsed here and yields null.
      default:
        return null;
    }
  }

  /**
   * Numbers come back as a BigDecimal scaled by getRadix and doubles as a converted Double. Date,
   * time and timestamp values come back as strings, and any other type yields null.
   */
  protected static final Object formatValue(Object v, FormattedColumn t, String tz) throws SQLException {
    switch (t.count()) {
      case Types.NUMERIC:
      case Types.DECIMAL: {
        return ValueConverter.toScaledBigDecimal(v, t.getRadix(), tz);
      }
      case Types.DOUBLE: {
        return ValueConverter.toDoubleObject(v, tz, t.formats);
      }
      case Types.DATE: {
        java.sql.Date d = ValueConverter.toDateWithFallbacks(v, tz, t.formats);
        // Only the first format is used for output, while every format is passed to the converter
        // for reading; with no formats, a fixed US-locale ISO-style pattern is used.
        SimpleDateFormat f = t.formats == null ? null : (SimpleDateFormat) t.formats[0];  //The first format is the format used.
        if (f == null) {
          f = DateUtils.createLocalizedFormat("yyyy-MM-dd", Locale.US); //Force US locale Date format.
        }
        return f.format(d);
      }
      case Types.TIME: {
        java.sql.Time d = ValueConverter.toTimeWithFallbacks( v, tz, t.formats);
        //The first format is the format used.
        SimpleDateFormat f = t.formats == null ? null : (SimpleDateFormat) t.formats[0];
        if (f == null) {
          f = DateUtils.createLocalizedFormat("HH:mm:ss", Locale.US); //Force US locale Date format.
        }
        return f.format(d);
      }
      case Types.TIMESTAMP: {
        java.sql.Timestamp d = ValueConverter.toTimestampWithFallbacks(v, tz, t.formats);
        //The first format is the format used.
        SimpleDateFormat f = t.formats == null ? null : (SimpleDateFormat) t.formats[0];
        if (f == null) {
          f = DateUtils.createLocalizedFormat("yyyy-MM-dd HH:mm:ss", Locale.US); //Force US locale Date format.
        }
        return f.format(d);
      }
    }
    return null;
  }
}
