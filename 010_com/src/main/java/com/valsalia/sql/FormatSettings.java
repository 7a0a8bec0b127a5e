/*
 * Holds the locale and the date, time, timestamp and decimal formatting settings, which
 * loadProperties can override from a Properties object. Each of the three getters builds a
 * SimpleDateFormat from its pattern and the locale on the first call and then reuses it. A pattern
 * or locale changed after that first call therefore does not reach a formatter that is already
 * built. The copy constructor copies the settings but not those cached formatters, so a copy
 * builds its own on first use.
 */
package com.valsalia.sql;

import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

public class FormatSettings {
    
    /**
     * When null, loadProperties builds decimal symbols for the default locale, and the getters
     * pass this null on to DateTimeUtil.createFormat.
     */
    public Locale locale = null;
    /**
     * Default printing format for DATE type.
     */
    public String dateFormat = "yyyy-MM-dd";
    /**
     * Default printing format for TIME type.
     */
    public String timeFormat = "HH:mm:ss";
    /**
     * Default printing format for TIMESTAMP type.
     */
    public String timestampFormat = "yyyy-MM-dd HH:mm:ss";
    private transient SimpleDateFormat dateFormatter;
    private transient SimpleDateFormat timeFormatter;
    private transient SimpleDateFormat timestampFormatter;
    
    public String decimalFormat = null;
    
    /**
     * The copy constructor hands this reference on, so a copy and its source share one
     * DecimalFormatSymbols, and separators set through loadProperties on either change both.
     */
    public java.text.DecimalFormatSymbols decimalSymbols = null;
    
    public SimpleDateFormat getDateFormatter() {
        if (dateFormatter == null) {
            dateFormatter = com.dorlafen.global.DateTimeUtil.createFormat(dateFormat, locale);
        }
        return dateFormatter;
    }
    
    public SimpleDateFormat getTimeFormatter() {
        if (timeFormatter == null) {
            timeFormatter = com.dorlafen.global.DateTimeUtil.createFormat(timeFormat, locale);
        }
        return timeFormatter;
    }
    
    public SimpleDateFormat getTimestampFormatter() {
        if (timestampFormatter == null) {
            timestampFormatter = com.dorlafen.global.DateTimeUtil.createFormat(timestampFormat, locale);
        }
        return timestampFormatter;
    }
    
    public FormatSettings() {
    }

    public FormatSettings(FormatSettings source) {
        locale = source.locale;
        dateFormat = source.dateFormat;
        timeFormat = source.timeFormat;
        timestampFormat = source.timestampFormat;
        decimalFormat = source.decimalFormat;
        decimalSymbols = source.decimalSymbols;
    }

    /**
     * Overrides a field only when its value passes a length check: locale and the three date
     * patterns need at least two characters, decimalFormat needs at least one, and each separator
     * needs exactly one. For example, a "dateFormat" of "d" is ignored and "yyyy-MM-dd" stays.
     * Locale is read first, so symbols created below already use the newly loaded locale.
     */
    public void loadProperties(Properties props) {
        String tempStr = props.getProperty("locale");
        if (tempStr != null && tempStr.length() > 1) {
            locale = com.dorlafen.global.ObjectUtil.toLocale(tempStr);
        }
        tempStr = props.getProperty("dateFormat");
        if (tempStr != null && tempStr.length() > 1) {
            dateFormat = tempStr;
        }
        tempStr = props.getProperty("timeFormat");
        if (tempStr != null && tempStr.length() > 1) {
            timeFormat = tempStr;
        }
        tempStr = props.getProperty("timestampFormat");
        if (tempStr != null && tempStr.length() > 1) {
            timestampFormat = tempStr;
        }
        tempStr = props.getProperty("decimalFormat");
        if (tempStr != null && tempStr.length() > 0) {
            decimalFormat = tempStr;
        }
        tempStr = props.getProperty("decimalSeparator");
        if (tempStr != null && tempStr.length() == 1) {
            // Symbols are created only once, so the grouping step below reuses the object made for
            // the decimal separator.
            if (decimalSymbols == null) {
                decimalSymbols = locale == null ? new DecimalFormatSymbols()
                                           : new DecimalFormatSymbols(locale);
            }
            decimalSymbols.setDecimalSeparator(tempStr.charAt(0));
        }
        tempStr = props.getProperty("groupingSeparator");
        if (tempStr != null && tempStr.length() == 1) {
            if (decimalSymbols == null) {
                decimalSymbols = locale == null ? new DecimalFormatSymbols()
                                           : new DecimalFormatSymbols(locale);
            }
            decimalSymbols.setGroupingSeparator(tempStr.charAt(0));
        }
    }

}
