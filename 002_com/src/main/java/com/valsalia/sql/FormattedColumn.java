/*
 * Builds and applies per-column formatters for numeric and date/time values, keyed by
 * java.sql.Types codes. initFormat picks a pattern from the argument, then the settings, then a
 * fixed default, and stores a DecimalFormat or date format in the column. parseValue turns text
 * into a value and formatValue turns a value into its typed or text form; both use that formatter
 * when present and built-in conversions otherwise. A column's formatter is shared by every caller,
 * so each use locks on the formatter object.
 */
package com.valsalia.sql;

import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;
import com.valsalia.sql.common.ColumnBase;

import java.sql.SQLException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FormattedColumn extends ColumnBase {

  /**
   * Null, a DecimalFormat for NUMERIC/DECIMAL, or the format from DateTimeConverter.getFormat for
   * DATE/TIME/TIMESTAMP; only initFormat and copyFrom assign it.
   */
  private Object formatter;

  public void copyFrom(ColumnBase other) {
    super.copyFrom(other);
    if (other instanceof FormattedColumn) {
      FormattedColumn src = (FormattedColumn) other;
      // A SimpleDateFormat is cloned so the two columns do not share one mutable formatter; any
      // other formatter is not copied and this column keeps the one it had.
      if (src.formatter != null && src.formatter instanceof SimpleDateFormat) {
        this.formatter = ( (SimpleDateFormat) src.formatter).clone();
      }
    }
  }

  public static final void initFormat(FormattedColumn colDef, int openType, String fmt,
      FormatSettings formatInfo) throws SQLException {
    // A pattern argument wins; only when it is null do the settings and then the defaults apply,
    // e.g. DATE (91) with no dateFormat uses yyyy-MM-dd.
    if (fmt == null) {
      switch (openType) {
        case 2:
        case 3:
          // A null decimal pattern is allowed here; with decimal symbols the default DecimalFormat
          // pattern is used below, and with neither no formatter is installed.
          fmt = formatInfo.decimalFormat;
          if (fmt == null && formatInfo.decimalSymbols == null) {
            return;
          }
          break;
        case 91:
          fmt = formatInfo.dateFormat;
          if (fmt == null) {
            fmt = "yyyy-MM-dd";
          }
          break;
        case 92:
          fmt = formatInfo.timeFormat;
          if (fmt == null) {
            fmt = "HH:mm:ss";
          }
          break;
        case 93:
          fmt = formatInfo.timestampFormat;
          if (fmt == null) {
            fmt = "yyyy-MM-dd HH:mm:ss";
          }
          break;
      }
    }
    try {
      // Type codes other than 2, 3, 91, 92 and 93 leave the formatter unchanged.
      switch (openType) {
        case 2:
        case 3:
          DecimalFormat decimalFormat;
          // Decimal symbols, when set, replace the separators of the default or the given pattern.
          if (formatInfo.decimalSymbols == null) {
            if (fmt == null) {
              decimalFormat = new DecimalFormat();
            }
            else {
              decimalFormat = new DecimalFormat(fmt);
            }
          }
          else {
            if (fmt == null) {
              decimalFormat = new DecimalFormat();
              decimalFormat.setDecimalFormatSymbols(formatInfo.decimalSymbols);
            }
            else {
              decimalFormat = new DecimalFormat(fmt, formatInfo.decimalSymbols);
            }
          }
          colDef.formatter = decimalFormat;
          break;
        case 91:
        case 92:
        case 93:
          // Display size is the pattern's byte length, e.g. 10 for yyyy-MM-dd and 19 for
          // yyyy-MM-dd HH:mm:ss.
          colDef.setDisplaySize(fmt.getBytes().length);
          colDef.formatter = DateTimeConverter.getFormat(fmt,
                                                formatInfo.locale);
          break;
      }
    }
    catch (IllegalArgumentException e) {
      // A malformed pattern raises IllegalArgumentException while the format is built; it surfaces
      // as an SQLException with code 270337.
      throw ErrorFactory.wrap(e,
          270337);
    }
  }

  public final static Object parseValue(String value, FormattedColumn colDef,
                                        String fmt) throws SQLException {
    // Switches on the column's SQL type; any type other than NUMERIC, DECIMAL, DATE, TIME and
    // TIMESTAMP gives null.
    switch (colDef.getSqlType()) {
      case Types.NUMERIC:
      case Types.DECIMAL:
        if (colDef.formatter == null) {
          // Without a formatter a non-negative scale goes to toScaledBigDecimal with that scale, a
          // negative one to the unscaled conversion.
          if (colDef.getScale() >= 0) {
            return TypeConverter.toScaledBigDecimal(value,
                colDef.getScale(), fmt);
          }
          else {
            return TypeConverter.toBigDecimal(value, fmt);
          }
        }
        else {
          // Surrounding blanks are trimmed and the leading number is parsed; DecimalFormat.parse
          // returns a Long or Double here, ignores trailing text and returns null when nothing
          // parses.
          value = value.trim();
          DecimalFormat df = (DecimalFormat) colDef.formatter;
          synchronized (df) {
            return df.parse(value, new ParsePosition(0));
          }
        }
      case Types.DATE:
        if (colDef.formatter == null) {
          return DateTimeConverter.parseDate(
              value);
        }
        else {
          // The lock keeps concurrent parses through the shared, non-thread-safe formatter from
          // corrupting its internal state.
          synchronized (colDef.formatter) {
            return DateTimeConverter.parseSqlDate(value,
                null, colDef.formatter);
          }
        }
      case Types.TIME:
        if (colDef.formatter == null) {
          return DateTimeConverter.parseTime(
              value, null, null);
        }
        else {
          synchronized (colDef.formatter) {
            return DateTimeConverter.parseTime(value,
                null, colDef.formatter);
          }
        }
      case Types.TIMESTAMP:
        if (colDef.formatter == null) {
          return DateTimeConverter.parseTimestamp(value, null, null);
        }
        else {
          synchronized (colDef.formatter) {
            return DateTimeConverter.parseTimestamp(
                value, null, colDef.formatter);
          }
        }
      default:
        return null;
    }
  }

  protected final static Object formatValue(Object value,
                                            FormattedColumn colDef,
                                            String fmt) throws SQLException {
    // Numeric types come back as converted objects, DATE, TIME and TIMESTAMP as formatted Strings,
    // anything else as null.
    switch (colDef.getSqlType()) {
      case Types.NUMERIC:
      case Types.DECIMAL:
        return TypeConverter.toScaledBigDecimal(value,
            colDef.getScale(), fmt);
      case 8: //Types.DOUBLE
        return TypeConverter.toDoubleObject(value,
            fmt, colDef.formatter);
      case Types.DATE:
        java.sql.Date d = TypeConverter.toSqlDate(value,
            fmt, colDef.formatter);
        // The formatter must be a SimpleDateFormat; with none, a US-locale yyyy-MM-dd format is
        // used, matching initFormat's default pattern.
        SimpleDateFormat dateFormat = (SimpleDateFormat) colDef.formatter;
        if (dateFormat == null) {
          dateFormat = DateTimeConverter.getFormat(
              "yyyy-MM-dd", Locale.US);
        }
        synchronized (dateFormat) {
          return dateFormat.format(d);
        }
      case Types.TIME:
        java.sql.Time t = TypeConverter.toTime(value,
            fmt, colDef.formatter);
        SimpleDateFormat timeFormat = (SimpleDateFormat) colDef.formatter;
        if (timeFormat == null) {
          timeFormat = DateTimeConverter.getFormat(
              "HH:mm:ss", Locale.US);
        }
        synchronized (timeFormat) {
          return timeFormat.format(t);
        }
      case Types.TIMESTAMP:
        java.sql.Timestamp ts = TypeConverter.toTimestamp(value, fmt,
            colDef.formatter);
        SimpleDateFormat timestampFormat = (SimpleDateFormat) colDef.formatter;
        if (timestampFormat == null) {
          timestampFormat = DateTimeConverter.getFormat(
              "yyyy-MM-dd HH:mm:ss", Locale.US);
        }
        synchronized (timestampFormat) {
          return timestampFormat.format(ts);
        }
      default:
        return null;
    }
  }

}
