/*
 * Converts column values between text and typed form using a per-column format object. initFormat
 * builds that format from the column type, an explicit pattern and a FormatConfig. parseValue
 * turns text into a number or date value, and formatValue turns a value into a BigDecimal, a
 * double or a date string. When no format was built, both fall back to ValueParser or DateFormats
 * with fixed patterns.
 */
package com.valsalia.sql;

import com.dorlafen.global.DateFormats;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class FormattedValue extends ColumnRef
{
    /**
     * Holds a DecimalFormat for the decimal codes 2 and 3, the DateFormats result for codes 91 to
     * 93, or null when initFormat built nothing for this type.
     */
    private Object format;

    public Object getFormat()
    {
        return format;
    }

    public void copyFrom(ColumnRef c)
    {
        super.copyFrom(c);
        if (c instanceof FormattedValue)
        {
            FormattedValue cc = (FormattedValue) c;
            // Only a SimpleDateFormat is cloned, so the two columns never share one mutable
            // formatter; for any other source format this object's own format is left unchanged.
            if ((cc.format != null) && ((cc.format instanceof SimpleDateFormat)))
            {
                format = ((SimpleDateFormat) cc.format).clone();
            }

        }

    }

    public static final void initFormat(FormattedValue cc, int type, String fmt, FormatConfig config)
            throws SQLException
    {
        // With no explicit pattern, the decimal codes take the configured pattern, which may stay
        // null, and codes 91, 92 and 93 fall back to fixed date, time and timestamp patterns;
        // other codes keep fmt null.
        if (fmt == null)
        {

            switch (type)
            {
                case 2:
                case 3:
                    fmt = config.decimalPattern;
                    if ((fmt == null) && (config.decimalSymbols == null))
                    {
                    }

                    break;
                case 91:
                    if ((fmt = config.datePattern) == null)
                    {
                        fmt = "yyyy-MM-dd";
                    }

                    break;
                case 92:
                    if ((fmt = config.timePattern) == null)
                    {
                        fmt = "HH:mm:ss";
                    }

                    break;
                case 93:
                    if ((fmt = config.timestampPattern) == null)
                    {
                        fmt = "yyyy-MM-dd HH:mm:ss";
                    }

            }

        }

        try
        {
            switch (type)
            {
                case 2:
                case 3:
                    DecimalFormat df;
                    // Four cases: neither symbols nor pattern gives the default format, a pattern
                    // alone builds from it, symbols alone are applied to a default format, and
                    // both together build from the pattern with those symbols.
                    if (config.decimalSymbols == null)
                    {
                        if (fmt == null)
                        {
                            df = new DecimalFormat();
                        }
                        else
                        {
                            df = new DecimalFormat(fmt);
                        }

                    }
                    else if (fmt == null)
                    {
                        df = new DecimalFormat();
                        df.setDecimalFormatSymbols(config.decimalSymbols);
                    }
                    else
                    {
                        df = new DecimalFormat(fmt, config.decimalSymbols);
                    }

                    cc.format = df;
                    break;
                case 91:
                case 92:
                case 93:
                    // fmt is never null here because every date code got a default above; the
                    // length is the pattern's byte count in the platform charset, e.g. 10 for
                    // yyyy-MM-dd.
                    cc.setLength(fmt.getBytes().length);
                    cc.format = DateFormats.create(fmt, config.locale);
            }

        }
        catch (IllegalArgumentException iae)
        {
            throw SqlException.wrap(iae, 270337);
        }
    }

    public static final Object parseValue(String value, FormattedValue c, String charsetName)
            throws SQLException
    {
        switch (c.getType())
        {
            case 2:
            case 3:
                if (c.format == null)
                {
                    // Without a format, a non-negative scale yields a BigDecimal at that scale,
                    // and a negative scale yields a generic number.
                    if (c.getScale() >= 0)
                    {
                        return ValueParser.toBigDecimal(value, c.getScale(), charsetName);
                    }

                    return ValueParser.toNumber(value, charsetName);
                }

                value = value.trim();
                DecimalFormat df = (DecimalFormat) c.format;
                // DecimalFormat is not thread-safe
                synchronized (c.format)
                {
                    // Parsing starts at position 0 and stops at the first character it cannot use,
                    // so 12.5kg yields 12.5, while text with no leading number yields null.
                    return df.parse(value, new ParsePosition(0));
                }

            case 91:
                // With no format, the value is parsed by DateFormats without a pattern; the time
                // and timestamp cases below do the same.
                if (c.format == null)
                {
                    return DateFormats.parse(value);
                }

                return DateFormats.parseDate(value, null, c.format);
            case 92:
                if (c.format == null)
                {
                    return DateFormats.parse(value);
                }

                return DateFormats.parseTime(value, null, c.format);
            case 93:
                if (c.format == null)
                {
                    return DateFormats.parse(value);
                }

                return DateFormats.parseTimestamp(value, null, c.format);
        }

        return null;
    }

    protected static final Object formatValue(Object value, FormattedValue c, String charsetName)
            throws SQLException
    {
        switch (c.getType())
        {
            case 2:
            case 3:
                // Decimal codes ignore the format and are converted by scale alone.
                return ValueParser.toBigDecimal(value, c.getScale(), charsetName);
            case 8:
                return ValueParser.toDouble(value, charsetName, c.format);
            case 91:
                Date d = ValueParser.toDate(value, charsetName, c.format);
                SimpleDateFormat sdf = (SimpleDateFormat) c.format;
                // Without a format, the fixed patterns match the defaults of initFormat, with
                // Locale.US.
                if (sdf == null)
                {
                    sdf = DateFormats.create("yyyy-MM-dd", Locale.US);
                }

                return sdf.format(d);
            case 92:
                Time t = ValueParser.toTime(value, charsetName, c.format);
                SimpleDateFormat sdf2 = (SimpleDateFormat) c.format;
                if (sdf2 == null)
                {
                    sdf2 = DateFormats.create("HH:mm:ss", Locale.US);
                }

                return sdf2.format(t);
            case 93:
                Timestamp t2 = ValueParser.toTimestamp(value, charsetName, c.format);
                SimpleDateFormat sdf3 = (SimpleDateFormat) c.format;
                if (sdf3 == null)
                {
                    sdf3 = DateFormats.create("yyyy-MM-dd HH:mm:ss", Locale.US);
                }

                return sdf3.format(t2);
        }

        return null;
    }
}
