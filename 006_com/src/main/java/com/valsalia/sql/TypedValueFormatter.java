/*
 * Gives a column a formatter chosen by its SQL type: a DecimalFormat for DECIMAL and NUMERIC, and
 * a SimpleDateFormat for DATE, TIME and TIMESTAMP. Only initFormatter and copyFrom set the
 * formatter, and initFormatter takes the pattern from FormatSettings when none is given.
 * parseValue turns text into a typed value, and formatValue turns a value into a number or into
 * date text. Both fall back to fixed conversions when no formatter is set. copyFrom carries over
 * only a date formatter, and it does so as a clone.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateFormats;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class TypedValueFormatter extends Column {

    private Object formatter;

    public void copyFrom(Column src) {
        super.copyFrom(src);
        // A clone keeps the two columns from sharing one date formatter. A DecimalFormat or a null
        // formatter on src leaves this column's formatter as it was.
        if (src instanceof TypedValueFormatter) {
            TypedValueFormatter tc = (TypedValueFormatter) src;
            if (tc.formatter != null) {
                if (tc.formatter instanceof SimpleDateFormat) {
                    formatter = ((SimpleDateFormat) tc.formatter).clone();
                }
            }
        }
    }

    public static final void initFormatter(TypedValueFormatter dest, int sqlType,
                                     String format, FormatSettings settings) throws
        SQLException {
        // With no pattern given, DECIMAL and NUMERIC take settings.decimalFormat even when it is
        // null. The date types fall back to the default patterns when their setting is null, and
        // any other type returns without touching dest.
        if (format == null) {
            switch (sqlType) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                format = settings.decimalFormat;
                if (format == null &&
                    settings.decimalSymbols == null) {
                    break;
                }
                break;
            case Types.DATE:
                format = settings.dateFormat;
                if (format == null) {
                    format = "yyyy-MM-dd";
                }
                break;
            case Types.TIME:
                format = settings.timeFormat;
                if (format == null) {
                    format = "HH:mm:ss";
                }
                break;
            case Types.TIMESTAMP:
                format = settings.timestampFormat;
                if (format == null) {
                    format = "yyyy-MM-dd HH:mm:ss";
                }
                break;
            default:
                return;
            }
        }

        try {
            switch (sqlType) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                DecimalFormat df;
                // A null pattern gives a default DecimalFormat. Symbols from settings, when
                // present, replace the default-locale symbols.
                if (settings.decimalSymbols == null) {
                    if (format == null) {
                        df = new DecimalFormat();
                    }
                    else {
                        df = new DecimalFormat(format);
                    }
                }
                else {
                    if (format == null) {
                        df = new DecimalFormat();
                        df.setDecimalFormatSymbols(settings.decimalSymbols);
                    }
                    else {
                        df = new DecimalFormat(format, settings.decimalSymbols);
                    }
                }
                dest.formatter = df;
                break;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                // Precision is the pattern's byte length in the platform charset, so yyyy-MM-dd
                // gives 10 and yyyy-MM-dd HH:mm:ss gives 19.
                dest.setPrecision(format.getBytes().length);
                dest.formatter = DateFormats.newFormat(format, settings.locale);
                break;
            }
        }
        catch (IllegalArgumentException ex) {
            // An IllegalArgumentException, as DecimalFormat throws for a bad pattern, is rethrown
            // as the SQLException that ErrorFactory builds.
            throw ErrorFactory.create(ex, 270337);
        }
    }

    public static final Object parseValue(String value, TypedValueFormatter dest,
                                           String fn) throws SQLException {
        switch (dest.getSqlType()) {
            case Types.DECIMAL:
            case Types.NUMERIC: {
                // Without a formatter, getIndex() is passed to toScaledBigDecimal when it is zero
                // or more; otherwise toBigDecimal is used.
                if (dest.formatter == null) {
                    if (dest.getIndex() >= 0) {
                        return Equality.toScaledBigDecimal(value, dest.getIndex(), fn);
                    }
                    else {
                        return Equality.toBigDecimal(value, fn);
                    }
                }
                else {
                    // Trimming first lets leading and trailing spaces pass. Parsing from position
                    // 0 stops at the first character that does not fit, so 12abc yields 12, and
                    // text with no number at its start yields null.
                    value = value.trim();
                    DecimalFormat df = (DecimalFormat) dest.formatter;
                    Number num = null;
                    // DecimalFormat is not thread-safe and this one belongs to the column, so
                    // parsing holds its lock.
                    synchronized (df) {
                        num = df.parse(value, new ParsePosition(0));
                    }
                    return num;
                }
            }
            case Types.DATE: {
                return (dest.formatter == null) ?
                    Equality.toDate(value, null, null) :
                    Equality.toDate(value, null, dest.formatter);
            }
            case Types.TIME: {
                return (dest.formatter == null) ?
                    Equality.toTime(value, null, null) :
                    Equality.toTime(value, null, dest.formatter);
            }
            case Types.TIMESTAMP: {
                return (dest.formatter == null) ?
                    Equality.toTimestamp(value, null, null) :
                    Equality.toTimestamp(value, null, dest.formatter);
            }
        }
        // Types other than DECIMAL, NUMERIC and the three date types return null.
        return null;
    }

    protected static final Object formatValue(Object value,
                                            TypedValueFormatter dest, String fn) throws
        SQLException {

        // DOUBLE, DECIMAL and NUMERIC come back as numbers from Equality; the date types come back
        // as text.
        switch (dest.getSqlType()) {
            case Types.DOUBLE:
                return Equality.toDouble(value, fn, dest.formatter);
            case Types.DECIMAL:
            case Types.NUMERIC: {
                return Equality.toDecimal(value, dest.getIndex(), fn);
            }
            case Types.DATE: {
                java.sql.Date date = Equality.toDate(value, fn, dest.formatter);
                SimpleDateFormat sdf = (SimpleDateFormat) dest.formatter;
                // Without a column formatter, a new US-locale formatter with the default date
                // pattern is made on each call.
                if (sdf == null) {
                    sdf = DateFormats.newFormat("yyyy-MM-dd", Locale.US);
                }
                // The lock guards the column's shared SimpleDateFormat, which is not thread-safe.
                synchronized (sdf) {
                    return sdf.format(date);
                }
            }
            case Types.TIME: {
                java.sql.Time t = Equality.toTime(value, fn, dest.formatter);
                SimpleDateFormat sdf = (SimpleDateFormat) dest.formatter;
                if (sdf == null) {
                    sdf = DateFormats.newFormat("HH:mm:ss", Locale.US);
                }
                synchronized (sdf) {
                    return sdf.format(t);
                }
            }
            case Types.TIMESTAMP: {
                Timestamp ts = Equality.toTimestamp(value, fn, dest.formatter);
                SimpleDateFormat sdf = (SimpleDateFormat) dest.formatter;
                if (sdf == null) {
                    sdf = DateFormats.newFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
                synchronized (sdf) {
                    return sdf.format(ts);
                }
            }
        }

        // Any other SQL type gives null.
        return null;
    }

}
