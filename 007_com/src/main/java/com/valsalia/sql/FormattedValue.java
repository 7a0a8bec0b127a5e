/*
 * Turns a column's SQL type and format patterns into an array of DecimalFormat or DateFormatter
 * objects, then uses that array both to parse text into values and to render values as text.
 * applyFormat fills the private formatters array, either from one caller pattern or from the
 * type's default list in a FormatSettings, and copyFormatsFrom can instead take clones of another
 * column's date formatters. parseFormatted and formatValue read the array afterwards and fall back
 * to ValueUtil or DateFormats helpers, or to fixed US patterns, where the array or its first slot
 * is null.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateFormats;
import com.dorlafen.global.DateFormatter;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ValueUtil;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * This class provides the formatting support for ResultSet methods.
 *
 */

public abstract class FormattedValue extends com.dorlafen.sql.Column {
    /**
     * Array of DecimalFormat and / or DateFormatter objects
     */
    private Object[] formatters;

    /**
     * Returns the live array, not a copy; it stays null until applyFormat or copyFormatsFrom
     * assigns it.
     */
    public Object[] getFormatters() {
        return formatters;
    }

    /**
     * Superclass copying runs first; this column gets new formatters only when the source is a
     * FormattedValue holding a DateFormatter array. A DecimalFormat array or a null array in the
     * source leaves this column's own formatters as they were.
     */
    public void copyFormatsFrom(com.dorlafen.sql.Column _meta) {
        super.copyFormatsFrom(_meta);

        if (_meta instanceof FormattedValue) {
            FormattedValue fv = (FormattedValue) _meta;
            // clone the date formatters
            if (fv.formatters != null) {
                if (fv.formatters instanceof DateFormatter[]) {
                    DateFormatter[] srcSdfs = (DateFormatter[]) fv.formatters;
                    DateFormatter[] destSdfs = new DateFormatter[srcSdfs.length];

                    for (int i = 0; i < srcSdfs.length; i++) {
                        DateFormatter srcSdf = srcSdfs[i];

                        // Null slots stay null in the copy, so a null first slot still triggers
                        // formatValue's fixed-pattern fallback.
                        if (srcSdf != null) {
                            // clone it to new object
                            destSdfs[i] =
                                    srcSdf.clone();
                        }
                    }
                    formatters = destSdfs;
                }
            }
        }
    }

    /**
     * This method is used by various ResultSet objects to install formatting
     * patterns into a given FormattedValue, based on the column's SQL data
     * type and a FormatSettings object.
     *
     * @param fv           the FormattedValue to receive the new formatter(s)
     * @param type         a data type, as defined in java.sql.Types
     * @param pattern      a pattern to be used as a specific instance
     * @param formatSet    a FormatSettings from which to obtain instance patterns
     * @exception SQLException any erros occured
     */
    public static final void applyFormat(FormattedValue fv, int type,
                                         String pattern,
                                         FormatSettings formatSet)
            throws SQLException {
        String[] formats = null;
        {   // set the default
            // With no caller pattern the defaults come from formatSet by type; any other type
            // leaves formats null, and the second switch then does nothing for that type either.
            if (pattern == null) {
                switch (type) {
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                        formats = formatSet.decimalFormats;
                        break;
                    case Types.DATE:
                        formats = formatSet.dateFormats;
                        break;
                    case Types.TIME:
                        formats = formatSet.timeFormats;
                        break;
                    case Types.TIMESTAMP:
                        formats = formatSet.timestampFormats;
                        break;
                }
            } else {   // use the user spec pattern
                // A caller pattern becomes a one-element array, so exactly one formatter is built.
                formats = new String[]{pattern};
            }
        }

        try {
            switch (type) {

                case Types.NUMERIC:
                case Types.DECIMAL:
                    DecimalFormat[] decFormats = new DecimalFormat[formats.length];
                    // use the alternate decimalFormatSymbols if specified
                    DecimalFormatSymbols[] decFormatSymbols = formatSet.decimalFormatSymbols;
                    // Symbol sets pair with patterns by index, and patterns past the end of the
                    // symbol list reuse its first entry: three patterns with one symbol set all
                    // use symbols[0]. With no symbol list, each format keeps its constructor's
                    // default symbols.
                    DecimalFormatSymbols decSymbol = null;
                    for (int i = 0; i < decFormats.length; i++) {
                        {
                            // determine the correct decSymbol
                            if (decFormatSymbols != null) {
                                if (i < decFormatSymbols.length) {
                                    decSymbol = decFormatSymbols[i];
                                } else {
                                    decSymbol = decFormatSymbols[0];
                                }
                            } else {
                                decSymbol = null;
                            }
                        }
                        // construct the DecimalFormat object
                        if (formats[i] == null) {
                            // A null pattern still yields a DecimalFormat from the no-argument
                            // constructor, with the chosen symbols applied afterwards.
                            decFormats[i] = new DecimalFormat();
                            if (decSymbol != null) {
                                decFormats[i].setDecimalFormatSymbols(decSymbol);
                            }
                        } else {
                            if (decSymbol != null) {
                                decFormats[i] =
                                        new DecimalFormat(formats[i], decSymbol);
                            } else {
                                decFormats[i] = new DecimalFormat(formats[i]);
                            }
                        }
                    }
                    fv.formatters = decFormats;
                    break;

                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    DateFormatter[] sdfs = new DateFormatter[formats.length];
                    // Tracks the widest pattern in bytes, and the column length is set to it:
                    // patterns yyyy-MM-dd (10 bytes) and yyyy-MM-dd HH:mm:ss (19 bytes) give a
                    // length of 19.
                    int embedLen = 0;

                    for (int i = 0; i < formats.length; i++) {
                        sdfs[i] = DateFormats.getFormatter(formats[i],
                                formatSet.locale);
                        // change the width of current column per format
                        int len = formats[i].getBytes().length;
                        if (embedLen < len) embedLen = len;
                    }
                    fv.setLength(embedLen);
                    fv.formatters = sdfs;
                    break;
            }
        } catch (IllegalArgumentException iae) {
            // A malformed pattern, which DecimalFormat reports as IllegalArgumentException,
            // reaches the caller as an SQLException wrapping it.
            throw ExceptionFactory.wrap(iae, 270337);
        }
    }

    /**
     * Types other than NUMERIC, DECIMAL, DATE, TIME and TIMESTAMP return null without reading s.
     */
    public static final Object parseFormatted(String s, FormattedValue formattedType,
                                              String colName) throws SQLException {

        switch (formattedType.getType()) {
            case Types.NUMERIC:
            case Types.DECIMAL: {
                // Without formatters the text goes to ValueUtil: a scale of zero or more selects
                // the scaled conversion with that scale, a negative scale the plain number parse.
                if (formattedType.formatters == null) {
                    // create the raw Decimal value
                    if (formattedType.getScale() >= 0) {
                        return ValueUtil.toScaledBigDecimal(s, formattedType.getScale(),
                                colName);
                    } else {
                        return ValueUtil.parseNumber(s, colName);
                    }
                } else {
                    s = s.trim();
                    DecimalFormat[] formats = (DecimalFormat[]) formattedType.formatters;
                    Number dec;
                    // Formats are tried in array order and the first non-null Number wins;
                    // DecimalFormat.parse with a ParsePosition returns null on failure instead of
                    // throwing and accepts a leading match, so "12abc" gives 12.
                    for (int i = 0; i < formats.length; i++) {
                        // DecimalFormat is not thread-safe, so each parse holds that formatter's
                        // own monitor.
                        synchronized (formats[i]) {
                            dec = formats[i].parse(s, new ParsePosition(0));
                            if (dec != null) {
                                return dec;
                            }
                        }
                    }
                    // nothing is returned
                    return null;
                }
            }
            // For the three date types a null formatter array sends the text to
            // DateFormats.parseDate whatever type was asked for; otherwise DateFormats.parse gets
            // the type and the installed formatters.
            case Types.DATE: {
                if (formattedType.formatters == null) {
                    // guess date format
                    return DateFormats.parseDate(s);
                } else {
                    return DateFormats.parse(Types.DATE, s, formattedType.formatters);
                }
            }
            case Types.TIME: {
                if (formattedType.formatters == null) {
                    // guess date format
                    return DateFormats.parseDate(s);
                } else {
                    return DateFormats.parse(Types.TIME, s, formattedType.formatters);
                }
            }
            case Types.TIMESTAMP: {
                if (formattedType.formatters == null) {
                    // guess date format
                    return DateFormats.parseDate(s);
                } else {
                    return DateFormats.parse(Types.TIMESTAMP, s,
                            formattedType.formatters);
                }
            }
            default:
                return null;
        }
    }

    /**
     * @exception SQLException if erros occured
     */
    protected static final Object formatValue(Object value,
                                              FormattedValue v,
                                              String colName) throws SQLException {
        int type = v.getType();

        switch (type) {
            case Types.NUMERIC:
            case Types.DECIMAL: {

                return ValueUtil.toDecimal(value, v.getScale(),
                        colName);
            }
            case Types.DOUBLE: {
                return ValueUtil.toDouble(value, colName,
                        v.formatters);
            }
            case Types.DATE: {
                Date date =
                        ValueUtil.toDate(value, colName,
                                v.formatters);
                // Only formatter slot 0 renders output, even when several were installed for
                // parsing; a null slot 0 falls back to yyyy-MM-dd in the US locale.
                DateFormatter format = (DateFormatter) v.formatters[0];
                if (format == null) {
                    format = DateFormats.getFormatter("yyyy-MM-dd", Locale.US);
                }
                return format.format(date);
            }
            case Types.TIME: {
                Time time =
                        ValueUtil.toTime(value, colName,
                                v.formatters);
                // Same rule as DATE, with HH:mm:ss as the fallback pattern.
                DateFormatter format = (DateFormatter) v.formatters[0];
                if (format == null) {
                    format = DateFormats.getFormatter("HH:mm:ss", Locale.US);
                }
                return format.format(time);
            }
            case Types.TIMESTAMP: {
                Timestamp timestamp =
                        ValueUtil.toTimestamp(value, colName, v.formatters);
                DateFormatter format = (DateFormatter) v.formatters[0];
                if (format == null) {
                    format = DateFormats.getFormatter("yyyy-MM-dd HH:mm:ss", Locale.US);
                }
                return format.format(timestamp);
            }
            default: {
                return null;
            }
        } // switch
    }
}
