package com.valsalia.sql;

import java.util.Locale;
import java.util.Properties;

/**
 * How a table's text values are read as numbers, dates and times: the patterns (null for the
 * defaults) and the locale they are read in.
 */
public class FieldFormat {
    /** A fixed decimal pattern such as 0.00; null reads numbers as written. */
    public String decimalFormat;
    public String dateFormat;
    public String timeFormat;
    public String timestampFormat;
    public Locale locale;

    /** Takes the patterns and the locale (a tag such as en-US) from the connection properties of the same names. */
    public void load(Properties props) {
        decimalFormat = props.getProperty("decimalFormat", decimalFormat);
        dateFormat = props.getProperty("dateFormat", dateFormat);
        timeFormat = props.getProperty("timeFormat", timeFormat);
        timestampFormat = props.getProperty("timestampFormat", timestampFormat);
        String tag = props.getProperty("locale");
        if (tag != null)
            locale = Locale.forLanguageTag(tag.replace('_', '-'));
    }
}
