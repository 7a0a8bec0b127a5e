package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The connection's value formats that columns take when they name no pattern of their own:
 * decimal pattern and symbols, date, time and timestamp patterns, and the locale of the patterns.
 */
public class FormatConfig {
    public String decimalPattern;
    public DecimalFormatSymbols decimalSymbols;
    public String datePattern;
    public String timePattern;
    public String timestampPattern;
    public Locale locale;
}
