/*
 * Holds the formats used to parse source values: locale, date, time and timestamp patterns with
 * ISO-style defaults, and an optional decimal pattern and symbols. Instances can be copied from
 * another instance or overridden from Properties keys.
 */
package com.valsalia.sql;

import com.valsalia.collect.TypeConverter;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;

/**
 * preference format setting for parsing source
 */
public class FormatSettings {

    public Locale locale = null; // means system locale

    public String dateFormat = "yyyy-MM-dd"; // ISO

    public String timeFormat = "HH:mm:ss"; // ISO

    public String timestampFormat = "yyyy-MM-dd HH:mm:ss"; // ISO

    public String decimalFormat = null;

    /**
     * Stays null until loadFrom finds a separator key; it is then created from the locale, or from
     * the default locale when locale is null.
     */
    public DecimalFormatSymbols decimalSymbols = null;

//====================================================
    public FormatSettings() {
        super();
    }

    /**
     * The copy shares the same DecimalFormatSymbols instance, so a later separator change through
     * loadFrom on either object is seen by both.
     */
    public FormatSettings(FormatSettings formatSettings) {
        super();
        this.locale = formatSettings.locale;
        this.dateFormat = formatSettings.dateFormat;
        this.timeFormat = formatSettings.timeFormat;
        this.timestampFormat = formatSettings.timestampFormat;
        this.decimalFormat = formatSettings.decimalFormat;
        this.decimalSymbols = formatSettings.decimalSymbols;
    }

//====================================================
    /**
     * init from properties
     */
    public void loadFrom(Properties properties) {
        String tmp = properties.getProperty("locale");
        if (tmp != null && tmp.length() > 1) {
            locale = TypeConverter.localeFromName(tmp);
        }
        tmp = properties.getProperty("dateFormat");
        if (tmp != null && tmp.length() > 1) {
            dateFormat = tmp;
        }
        tmp = properties.getProperty("timeFormat");
        if (tmp != null && tmp.length() > 1) {
            timeFormat = tmp;
        }
        tmp = properties.getProperty("timestampFormat");
        if (tmp != null && tmp.length() > 1) {
            timestampFormat = tmp;
        }
        tmp = properties.getProperty("decimalFormat");
        if (tmp != null && tmp.length() > 0) {
            decimalFormat = tmp;
        }
        tmp = properties.getProperty("decimalSeparator");
        // Locale is read first, so symbols created here already use a locale taken from the same
        // Properties.
        if (tmp != null && tmp.length() == 1) {
            if (decimalSymbols == null) {
                if (locale == null) {
                    decimalSymbols = new DecimalFormatSymbols();
                }
                else {
                    decimalSymbols = new DecimalFormatSymbols(locale);
                }
            }
            decimalSymbols.setDecimalSeparator(tmp.charAt(0));
        }
        tmp = properties.getProperty("groupingSeparator");
        if (tmp != null && tmp.length() == 1) {
            // Reuses the symbols created for the decimal separator when both keys are given.
            if (decimalSymbols == null) {
                if (locale == null) {
                    decimalSymbols = new DecimalFormatSymbols();
                }
                else {
                    decimalSymbols = new DecimalFormatSymbols(locale);
                }
            }
            decimalSymbols.setGroupingSeparator(tmp.charAt(0));
        }
    }
}
