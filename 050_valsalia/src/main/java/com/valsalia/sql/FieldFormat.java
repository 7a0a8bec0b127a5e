package com.valsalia.sql;

import java.util.Locale;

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
}
