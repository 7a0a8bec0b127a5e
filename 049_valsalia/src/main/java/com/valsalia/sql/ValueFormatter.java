/*
 * Adds a formatter object to a BaseValue and uses it to turn text into typed values and values
 * into typed or text output, chosen by the SQL type that getSqlType reports. applyFormat sets the
 * formatter, and for date and time types also the precision, from an explicit pattern or from the
 * FormatOptions defaults. parseValue and formatValue then read the formatter and fall back to
 * fixed patterns or ValueConverter when it is null. copyFrom gives each copy its own date
 * formatter.
 */
package com.valsalia.sql;

import com.valsalia.global.DateFormats;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.BaseValue;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ValueFormatter extends BaseValue {
    /**
     * Set only by applyFormat or copyFrom: a DecimalFormat for NUMERIC and DECIMAL, or a
     * SimpleDateFormat from DateFormats.getFormat for DATE, TIME and TIMESTAMP; null until one of
     * them sets it.
     */
    private Object formatter;
    
    public void copyFrom(BaseValue constant) {
        super.copyFrom(constant);

        // SimpleDateFormat keeps mutable state and is not thread-safe, so it is cloned rather than
        // shared. Any other formatter on the source, such as a DecimalFormat, is not taken over,
        // and this object keeps its own.
        if (constant instanceof ValueFormatter) {
            ValueFormatter fv = (ValueFormatter) constant;

            if ((fv.formatter != null) && 
                (fv.formatter instanceof SimpleDateFormat)) {
                this.formatter = 
                    ((SimpleDateFormat) fv.formatter).clone();
            }
        }
    }
    
    public static final void applyFormat(ValueFormatter current,
                                         int newType, 
                                         String newFormat,
                                         FormatOptions format)
                                   throws SQLException {
        // Defaults apply only when no pattern is given, and only then does the precision change;
        // an explicit pattern leaves the precision as it was.
        if (newFormat == null) {
            switch (newType) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    // A null decimalFormat stays null here and selects the no-pattern
                    // DecimalFormat constructors below.
                    newFormat = format.decimalFormat;

                    if ((newFormat == null) &&
                            (format.decimalSymbols == null)) {
                    }

                    break;

                case Types.DATE:
                    newFormat = format.dateFormat;

                    if (newFormat == null) {
                        newFormat = "yyyy-MM-dd";
                    }

                    // The column length becomes the byte length of the pattern. For example,
                    // "yyyy-MM-dd" gives 10, "HH:mm:ss" gives 8 and "yyyy-MM-dd HH:mm:ss" gives
                    // 19, so the width matches the formatted text.
                    current.setPrecision(newFormat.getBytes().length);

                    break;

                case Types.TIME:
                    newFormat = format.timeFormat;

                    if (newFormat == null) {
                        newFormat = "HH:mm:ss";
                    }

                    // Sets the precision as for DATE; getBytes uses the platform default charset,
                    // so a pattern with non-ASCII text can count more bytes than characters.
                    current.setPrecision(newFormat.getBytes().length);

                    break;

                case Types.TIMESTAMP:
                    newFormat = format.timestampFormat;

                    if (newFormat == null) {
                        newFormat = "yyyy-MM-dd HH:mm:ss";
                    }

                    current.setPrecision(newFormat.getBytes().length);

                    break;
            }
        }

        try {
            // Types outside these cases leave the formatter unchanged.
            switch (newType) {
                case Types.NUMERIC:
                case Types.DECIMAL:

                    DecimalFormat decimalFormat;

                    // Symbols from FormatOptions, when present, replace the locale defaults
                    // whether or not a pattern is given.
                    if (format.decimalSymbols == null) {
                        if (newFormat == null) {
                            decimalFormat = new DecimalFormat();
                        } else {
                            decimalFormat = new DecimalFormat(newFormat);
                        }
                    } else {
                        if (newFormat == null) {
                            decimalFormat = new DecimalFormat();
                            decimalFormat.setDecimalFormatSymbols(
                                format.decimalSymbols);
                        } else {
                            decimalFormat = new DecimalFormat(newFormat,
                                    format.decimalSymbols);
                        }
                    }

                    current.formatter = decimalFormat;

                    break;

                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                    current.formatter =
                            DateFormats.getFormat(newFormat, format.locale);

                    break;
            }
        } catch (IllegalArgumentException e) {
            // A bad DecimalFormat pattern, or any IllegalArgumentException from
            // DateFormats.getFormat, becomes an SQLException with code 270337.
            throw SQLState.SQLException(null, e, 270337);
        }
    }
    
    /**
     * Turns text into a value of the type of f; types other than the five handled here give null.
     */
    public static final Object parseValue(String value, ValueFormatter f, String encoding) throws SQLException
    {
        Object value2;

            switch (f.getSqlType()) {
                case Types.NUMERIC:
                case Types.DECIMAL:
                    if (f.formatter == null) {
                        value2 = ValueConverter.parseDecimal(value, f.getScale(), encoding);
                    } else {
                        DecimalFormat df = (DecimalFormat) f.formatter;
                        // The text is trimmed because parse starts at position 0 and fails on
                        // leading spaces. parse returns null rather than throwing when nothing
                        // parses, and it ignores trailing text, so "12.5kg" gives 12.5.
                        value = value.trim();
                        value2 = df.parse(value, new ParsePosition(0));
                    }

                    break;

                case Types.DATE:

                    if (f.formatter == null) {
                        // Without a formatter, all three date types go through
                        // DateFormats.parseDateTime.
                        value2 = DateFormats.parseDateTime(value);
                    } else {
                        value2 = ValueConverter.toDate(value, 
                                null, f.formatter);
                    }

                    break;

                case Types.TIME:
                    if (f.formatter == null) {
                        value2 = DateFormats.parseDateTime(value);
                    } else {
                        value2 = ValueConverter.toTime(value, 
                                null, f.formatter);
                    }

                    break;

                case Types.TIMESTAMP:
                    if (f.formatter == null) {
                        value2 = DateFormats.parseDateTime(value);
                    } else {
                        value2 = ValueConverter.toTimestamp(value, 
                                null, f.formatter);
                    }

                    break;

                default:
                    value2 = null;
            }

        return value2;        
    }
    
    protected static final Object formatValue(Object value, ValueFormatter f, String encoding)
                                       throws SQLException {
        switch (f.getSqlType()) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                return ValueConverter.toBigDecimal(value, f.getScale(), encoding);

            case Types.DOUBLE:
                return ValueConverter.toDouble(value, encoding, f.formatter);

            case Types.DATE:

                Date dat = ValueConverter.toDate(value, encoding,
                                                                   f.formatter);
                SimpleDateFormat df = (SimpleDateFormat) f.formatter;

                // With no formatter set, the fixed last-resort pattern that applyFormat also uses
                // is applied in the US locale.
                if (df == null) {
                    df = DateFormats.getFormat("yyyy-MM-dd", Locale.US);
                }

                return df.format(dat);

            case Types.TIME:

                Time t = ValueConverter.toTime(value, encoding,
                                                                   f.formatter);
                df = (SimpleDateFormat) f.formatter;

                if (df == null) {
                    df = DateFormats.getFormat("HH:mm:ss", Locale.US);
                }

                return df.format(t);

            case Types.TIMESTAMP:

                Timestamp ts = ValueConverter.toTimestamp(value, encoding,
                                                                    f.formatter);
                df = (SimpleDateFormat) f.formatter;

                if (df == null) {
                    df = DateFormats.getFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                }

                return df.format(ts);

            default:
                return null;
        }
    }
}
